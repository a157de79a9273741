package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind Generic. kind is a GenericStateType id and request_type a
 * GenericRequestType id; va is null unless a virtual address is addressed.
 */
class GenericNative {
    static native void mesh_generic_init_all();

    static native void mesh_generic_client_get(Model model, int kind, int app_key_index, int address, byte[] va, int flags) throws ApiException;

    static native void mesh_generic_client_get_params(Model model, int kind, byte[] params, int app_key_index, int address, byte[] va, int flags) throws ApiException;

    static native void mesh_generic_client_set(Model model, int app_key_index, int address, byte[] va, int request_type, byte[] data, int transition_ms, int delay_ms, boolean response_required, int transaction_id, int flags) throws ApiException;
}
