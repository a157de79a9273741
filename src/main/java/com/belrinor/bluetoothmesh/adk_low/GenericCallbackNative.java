/*
 * Receives generic model events through static methods and holds an optional GenericCallback
 * installed with setGenericCallback rather than a constructor. The two server methods only write a
 * debug log, while the client status method logs and then forwards to the callback when one is
 * present. Unlike the other bridges in this package, a missing callback is skipped silently
 * instead of raising an exception.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

class GenericCallbackNative {

    private static GenericCallback genericCallback;

    public static GenericCallback getGenericCallback() {
        return genericCallback;
    }

    static void setGenericCallback(GenericCallback cb) {
        genericCallback = cb;
    }

    /**
     * Logs source as client and destination as server; nothing is forwarded, so a registered
     * GenericCallback never sees set requests.
     */
    static void mesh_generic_server_impl_set(Model model, int source, int destination, int appKeyId, GenericRequest genericRequest, int transitionTimeMs, int delayTimeMs, int responseRequired, int nonrelayed) {
        Log.d(Mesh.TAG, "mesh_generic_server_impl_set model=" + model +
                " client=" + source +
                " server=" + destination +
                " appKey=" + appKeyId +
                " genericRequest=" + genericRequest +
                " transition_ms=" + transitionTimeMs +
                " delay_ms=" + delayTimeMs +
                " response_required=" + responseRequired +
                " nonrelayed=" + nonrelayed);
    }

    static void mesh_generic_server_impl_change(Model model, GenericState currentState, GenericState targetState, int remainingTransitionTimeMs) {
        Log.d(Mesh.TAG, "mesh_generic_server_impl_change model=" + model +
                " current=" + currentState +
                " target=" + targetState +
                " remaining_ms=" + remainingTransitionTimeMs);
    }

    static void mesh_generic_client_impl_status(Model model, int source, int destination, GenericState currentState, GenericState targetState, int remainingTransitionTimeMs, int nonrelayed, int appKeyId) {
        Log.d(Mesh.TAG, "mesh_generic_client_impl_status model=" + model +
                " client=" + source +
                " server=" + destination +
                " current=" + currentState +
                " target=" + targetState +
                " remaining_ms=" + remainingTransitionTimeMs +
                " nonrelayed=" + nonrelayed +
                " appKeyIndex=" + appKeyId);
        // Skipped when null, so status events that arrive before registration are only logged.
        if (genericCallback != null)
            genericCallback.mesh_generic_client_impl_status(model, source, destination, currentState, targetState, remainingTransitionTimeMs, nonrelayed, appKeyId);
    }
}
