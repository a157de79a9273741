package com.belrinor.bluetoothmesh.adk_low;

/**
 * Implemented by the app and invoked through OOBAuthCallbackNative. Any ApiException thrown goes
 * back to that native caller.
 */
public interface OOBAuthCallback {

    void cb_mesh_prov_prv_oob_pkey_request(byte[] data, int param, int param1) throws ApiException;
    void cb_mesh_prov_prv_output_oob_request(byte[] data, int param, int param1) throws ApiException;
    void cb_mesh_prov_prv_oob_auth_request(byte[] data) throws ApiException;
    void cb_mesh_prov_prv_input_oob_display(byte[] data, int param, int param1, byte[] param2) throws ApiException;
}
