/*
 * Lists the calls the app implements to handle out-of-band authentication requests. Each call
 * receives a UUID array, and OOBAuthCallbackNative forwards native calls to these methods.
 */
package com.belrinor.bluetoothmesh.adk_low;

public interface OOBAuthCallback {

    void cb_mesh_prov_prv_oob_pkey_request(byte[] uuid, int key, int keysize) throws ApiException;
    void cb_mesh_prov_prv_output_oob_request(byte[] uuid, int action, int size) throws ApiException;
    void cb_mesh_prov_prv_oob_auth_request(byte[] uuid) throws ApiException;
    void cb_mesh_prov_prv_input_oob_display(byte[] uuid, int action, int size, byte[] data) throws ApiException;
}
