/*
 * Static JNI entry points that query or change the light control state of a remote server,
 * addressed by server address and application key index and sent from the given local model.
 * Results never come back as return values, and failures surface as ApiException.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind LightControlClient.
 */
class LightControlClientNative {
    static native void mesh_lc_client_get_mode(Model model, int server_address, int app_key_index) throws ApiException;

    static native void mesh_lc_client_set_mode(Model model, int server_address, int app_key_index, int flags, int mode) throws ApiException;

    static native void mesh_lc_client_get_om(Model model, int server_address, int app_key_index) throws ApiException;

    static native void mesh_lc_client_set_om(Model model, int server_address, int app_key_index, int flags, int mode) throws ApiException;

    static native void mesh_lc_client_get_light_onoff(Model model, int server_address, int app_key_index) throws ApiException;

    static native void mesh_lc_client_set_light_onoff(Model model, int server_address, int app_key_index, int flags, int onoff, int transaction_id, int transition_time, int delay) throws ApiException;

    static native void mesh_lc_client_get_property(Model model, int server_address, int app_key_index, int property_id) throws ApiException;

    /**
     * value is passed as raw bytes, with no length or layout check on the Java side.
     */
    static native void mesh_lc_client_set_property(Model model, int server_address, int app_key_index, int flags, int property_id, byte[] value) throws ApiException;
}
