package com.belrinor.bluetoothmesh.adk_low;

/**
 * Entry points called from native code, forwarded to the OOBAuthCallback
 */
@SuppressWarnings("unused")
public class OOBAuthCallbackNative {

    /**
     * Static, so constructing another bridge replaces the callback for every caller.
     */
    private static OOBAuthCallback oobAuthCallback;

    /**
     * Must be constructed before native code calls any entry point below, or checkCallback throws.
     */
    public OOBAuthCallbackNative(OOBAuthCallback oobAuthCallback) {
        this.oobAuthCallback = oobAuthCallback;
    }

    /**
     * Arguments pass through unchanged, and an ApiException from the callback propagates to the
     * native caller.
     */
    static void cb_mesh_prov_prv_oob_pkey_request(byte[] data, int param, int param1) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_oob_pkey_request(data, param, param1);
    }

    static void cb_mesh_prov_prv_output_oob_request(byte[] data, int param, int param1) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_output_oob_request(data, param, param1);
    }

    static void cb_mesh_prov_prv_oob_auth_request(byte[] data) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_oob_auth_request(data);
    }

    static void cb_mesh_prov_prv_input_oob_display(byte[] data, int param, int param1, byte[] param2) throws ApiException {
        checkCallback();
        oobAuthCallback.cb_mesh_prov_prv_input_oob_display(data, param, param1, param2);
    }

    /**
     * Throws a RuntimeException with a clear message when no callback is set.
     */
    static void checkCallback() {
        if (oobAuthCallback == null) {
            throw new RuntimeException("Missing OOBAuthCallback");
        }
    }
}
