package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives generic client status messages through GenericCallbackNative.
 */
public interface GenericCallback {

    void mesh_generic_client_impl_status(Model model, int source, int destination, GenericState currentState, GenericState targetState, int remainingTransitionTimeMs, int nonrelayed, int appKeyId);
}
