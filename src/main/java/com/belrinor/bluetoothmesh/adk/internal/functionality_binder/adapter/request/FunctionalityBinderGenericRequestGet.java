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

    public void setDeviceKeyIndex(int deviceKeyIndex) {
        this.deviceKeyIndex = deviceKeyIndex;
    }

    public int getCryptoSubnetKeyIndex() {
        return cryptoSubnetKeyIndex;
    }

    public void setCryptoSubnetKeyIndex(int cryptoSubnetKeyIndex) {
        this.cryptoSubnetKeyIndex = cryptoSubnetKeyIndex;
    }

    public int getDevicePrimaryElementIndex() {
        return devicePrimaryElementIndex;
    }

    public void setDevicePrimaryElementIndex(int devicePrimaryElementIndex) {
        this.devicePrimaryElementIndex = devicePrimaryElementIndex;
    }

    public int getElementIndexForModel() {
        return elementIndexForModel;
    }

    public void setElementIndexForModel(int elementIndexForModel) {
        this.elementIndexForModel = elementIndexForModel;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }
}
