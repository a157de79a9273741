// Stand-in for the part of Android's system server that Robolectric leaves out: it creates MeshService
// the way Android does when an activity starts it, and hands its binder to the activities' bindService.
package com.alvolor.btprov.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alvolor.btprov.service.MeshService;
import com.alvolor.btprov.service.MeshServiceKt;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class AndroidHost {
    private AndroidHost() {}

    public static MeshService startMeshService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, MeshService.class).setAction(MeshServiceKt.MESH_SERVICE_ACTION_START);
        MeshService service = Robolectric.buildService(MeshService.class, start).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MeshService.class), service.onBind(start));
        return service;
    }
}
