package com.belrinor.bluetoothmesh.adk_low;

/**
 * Handle of one model on the local node, made by native code (StackNative lookups and the
 * *CallbackNative upcalls) through the constructor below and passed back to it unchanged. Native
 * code reads the fields elementIndex, vendorId and modelId. SIG models carry vendor id 0xFFFF.
 */
public class Model {

    private final int elementIndex;
    private final int vendorId;
    private final int modelId;

    Model(int elementIndex, int vendorId, int modelId) {
        this.elementIndex = elementIndex;
        this.vendorId = vendorId;
        this.modelId = modelId;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getModelId() {
        return modelId;
    }

    @Override
    public String toString() {
        return "Model{" +
                "elementIndex=" + elementIndex +
                ", vendorId=" + vendorId +
                ", modelId=" + modelId +
                '}';
    }
}
