/*
 * Forwards four out-of-band authentication calls from native code to an OOBAuthCallback. The
 * callback is kept in a static field that each constructor call overwrites, so the last instance
 * created serves every call. Each entry point first checks that a callback is set and throws
 * RuntimeException when no instance was created or null was passed. An ApiException thrown by the
 * callback passes through unchanged.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * Entry points called from native code, forwarded to the OOBAuthCallback
 */
@SuppressWarnings("unused")
public class OOBAuthCallbackNative {

    private static OOBAuthCallback oobAuthCallback;

    public OOBAuthCallbackNative(OOBAuthCallback oobAuthCallback) {
        this.oobAuthCallback = oobAuthCallback;
    }

    static void cb_mesh_prov_prv_oob_pkey_request(byte[] uuid, int key, int keysize) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_oob_pkey_request(uuid, key, keysize);
    }

    static void cb_mesh_prov_prv_output_oob_request(byte[] uuid, int action, int size) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_output_oob_request(uuid, action, size);
    }

    static void cb_mesh_prov_prv_oob_auth_request(byte[] uuid) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_oob_auth_request(uuid);
    }

    static void cb_mesh_prov_prv_input_oob_display(byte[] uuid, int action, int size, byte[] data) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_input_oob_display(uuid, action, size, data);
    }

    static void checkCallback() {
        if (oobAuthCallback == null) {
            throw new RuntimeException("Missing OOBAuthCallback");
        }
    }
}
