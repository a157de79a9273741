/*
 * Groups the values that address one model's app key read: the device key index, the subnet key
 * index, the index of the device's primary element, the index of the element holding the model,
 * and the vendor and model ids. They are all ints and are exposed only through getters.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.request;

/**
 * Parameters for reading the app keys bound to one model.
 */
public class FunctionalityBinderGenericRequestGet {

    private int deviceKeyIndex;
    private int cryptoSubnetKeyIndex;
    private int devicePrimaryElementIndex;
    private int elementIndexForModel;
    private int vendorId;
    private int modelId;

    public int getDeviceKeyIndex() {
        return deviceKeyIndex;
    }

    public int getCryptoSubnetKeyIndex() {
        return cryptoSubnetKeyIndex;
    }

    public int getDevicePrimaryElementIndex() {
        return devicePrimaryElementIndex;
    }

    public int getElementIndexForModel() {
        return elementIndexForModel;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getModelId() {
        return modelId;
    }
}
