/*
 * Routes IV index events from the native stack to a single StackIvCallback held in a static field
 * that the constructor sets. Each static entry point checks the field, logs its arguments and
 * forwards them. Constructing a new instance replaces the handler for all later events.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

public class StackIvCallbackNative {
    private static StackIvCallback stackIvCallback;

    /**
     * Creates {@link StackIvCallbackNative} instance and sets the handler used for
     * native callback calls.
     *
     * @param callback
     */
    public StackIvCallbackNative(StackIvCallback callback) {
        stackIvCallback = callback;
    }

    static void mesh_platform_iv_update_event(int ivindex, int transition) {
        checkCallback();
        Log.d(Mesh.TAG, "mesh_platform_iv_update_event: ivindex=" + ivindex + " transition=" + transition);
        stackIvCallback.mesh_platform_iv_update_event(ivindex, transition);
    }

    static void mesh_platform_iv_recovery_needed_event(int node_ivindex, int network_ivindex) {
        checkCallback();
        Log.d(Mesh.TAG, "mesh_platform_iv_recovery_needed_event: node_ivindex=" + node_ivindex + " network_ivindex=" + network_ivindex);
        stackIvCallback.mesh_platform_iv_recovery_needed_event(node_ivindex, network_ivindex);
    }

    /**
     * Throws RuntimeException if no instance was built, or one was built with null, before
     * anything is forwarded.
     */
    private static void checkCallback() {
        if (stackIvCallback == null) {
            throw new RuntimeException("Missing StackIvCallback");
        }
    }
}
