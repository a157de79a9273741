// The start command (README): runs the app as Android starts it, in Robolectric with the stand-ins of
// stubs/, and saves what the screen shows as target/app-start.png. It is not a test.
package com.alvolor.btprov.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alvolor.btprov.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BoxServer box = new BoxServer(null, null);
        box.start(0, 0);
        ShadowBoxNsdManager.announce(box.httpsPort());
        try {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            AndroidHost.startMeshService();
            Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (shown.isFinishing() && next != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            File png = new File("target/app-start.png").getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(png)) {
                screenshot(shown).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The screen of " + shown.getClass().getSimpleName() + " is saved in " + png);
        } finally {
            box.stop();
        }
    }

    private static Bitmap screenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
