package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import com.belrinor.bluetoothmesh.adk_low.callback.SendMessageCallback;

import java.util.Arrays;

/**
 * Java side of the local vendor models. Each method logs under Mesh.TAG and passes its arguments
 * unchanged to VendorClientNative. Received messages and publication requests arrive through
 * VendorCallbackNative. Only this package can create an instance.
 */
public class VendorClient {
    VendorClient() {}

    /**
     * Replaces the VendorCallback for all vendor models.
     */
    public void setVendorCallback(VendorCallback callback) {
        VendorCallbackNative.setVendorCallback(callback);
    }

    /**
     * Register a vendor model's message handlers for the given opcodes
     *
     * @param model the local vendor model
     * @param opCodes the opcodes the model handles
     * @throws ApiException
     */
    public void mesh_vendor_model_register(Model model, byte[] opCodes) throws ApiException {
        Log.d(Mesh.TAG, "mesh_vendor_model_register model=" + model + " opcodes=" + Arrays.toString(opCodes));
        VendorClientNative.mesh_vendor_model_register(model, opCodes);
    }

    public void mesh_vendor_model_unregister(Model model) throws ApiException {
        Log.d(Mesh.TAG, "mesh_vendor_model_unregister model=" + model);
        VendorClientNative.mesh_vendor_model_unregister(model);
    }

    /**
     * @return nonzero if the model's handlers are registered
     * @throws ApiException
     */
    public int mesh_vendor_model_registered(Model model) throws ApiException {
        int result = VendorClientNative.mesh_vendor_model_registered(model);
        Log.d(Mesh.TAG, "mesh_vendor_model_registered model=" + model + " result=" + result);
        return result;
    }

    /**
     * @return the model's current publication settings
     * @throws ApiException
     */
    public PublishParameters mesh_vendor_model_publish_setting(Model model) throws ApiException {
        Log.d(Mesh.TAG, "mesh_vendor_model_publish_setting model=" + model);
        return VendorClientNative.mesh_vendor_model_publish_setting(model);
    }

    /**
     * Send a vendor message
     *
     * @param model the local vendor model
     * @param appKeyIndex the application key index
     * @param address the destination address
     * @param va the virtual address label, or null
     * @param message the message bytes, opcode first
     * @param flags message flags
     * @param callback receives the outcome of the send
     * @throws ApiException
     */
    public void mesh_vendor_model_send(Model model, int appKeyIndex, int address, byte[] va, byte[] message, int flags, SendMessageCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_vendor_model_send model=" + model + " appKeyIndex=" + appKeyIndex + " address=" + address + " va=" + Arrays.toString(va) + " message=" + Arrays.toString(message) + " flags=" + flags);
        VendorClientNative.mesh_vendor_model_send(model, appKeyIndex, address, va, message, flags, callback);
    }
}
