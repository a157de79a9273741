package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives IV update and IV recovery events through StackIvCallbackNative.
 */
public interface StackIvCallback {

    void mesh_platform_iv_update_event(int ivindex, int transition);

    void mesh_platform_iv_recovery_needed_event(int node_ivindex, int network_ivindex);
}
