/*
 * Static native entry points that register a vendor model with its opcodes, unregister it, query
 * it, read its publication settings and send messages through it. Each can throw ApiException.
 */
package com.belrinor.bluetoothmesh.adk_low;

import com.belrinor.bluetoothmesh.adk_low.callback.SendMessageCallback;

/**
 * JNI declarations behind VendorClient. va is null unless a virtual address is addressed.
 */
class VendorClientNative {
    static native void mesh_vendor_model_register(Model model, byte[] opcodes) throws ApiException;

    static native void mesh_vendor_model_unregister(Model model) throws ApiException;

    static native int mesh_vendor_model_registered(Model model) throws ApiException;

    static native PublishParameters mesh_vendor_model_publish_setting(Model model) throws ApiException;

    /**
     * This returns nothing, so the outcome of the send reaches the caller only through callback.
     */
    static native void mesh_vendor_model_send(Model model, int app_key_index, int address, byte[] va, byte[] message, int flags, SendMessageCallback callback) throws ApiException;
}
