package com.belrinor.bluetoothmesh.adk.internal.message_queue;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk_low.MessageQueueCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timer queue of the native stack. Each scheduled message is posted on the main looper, where the
 * stack runs, and handed back to the stack when its delay has passed, unless it was cancelled or
 * scheduled again first.
 */
public class MeshMessageQueue implements MessageQueueCallback {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending runnable of each message id. At most one is pending per id.
     */
    private final Map<Integer, Runnable> scheduled = new ConcurrentHashMap<>();

    /**
     * Scheduling an id that is still pending replaces the earlier one. Returns 0, which the stack
     * takes as success.
     */
    @Override
    public int mesh_platform_message_schedule(final int message_id, final int param, int delay_1ms) {
        Runnable message = new Runnable() {
            @Override
            public void run() {
                // Only the runnable still registered for the id is delivered.
                if (scheduled.remove(message_id, this)) {
                    mesh_platform_message_handle(message_id, param);
                }
            }
        };
        Runnable previous = scheduled.put(message_id, message);
        if (previous != null) {
            handler.removeCallbacks(previous);
        }
        handler.postDelayed(message, delay_1ms);
        return 0;
    }

    /**
     * Cancelling an id with nothing pending does nothing.
     */
    @Override
    public void mesh_platform_message_cancel(int message_id) {
        Runnable message = scheduled.remove(message_id);
        if (message != null) {
            handler.removeCallbacks(message);
        }
    }

    /**
     * Hands a due message back to the native stack, which loaded ble_mesh_lib in Mesh.init_mesh.
     */
    private static native void mesh_platform_message_handle(int message_id, int param);
}
