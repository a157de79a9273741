package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.dcd.DeviceCompositionDataImpl;

/**
 * Composition data of a node as the node sent it, page 0 header first.
 */
public class DeviceCompositionDataImport extends Validatable {

    private byte[] data;

    DeviceCompositionDataImport() { }

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(data, "Device composition data"));
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    DeviceCompositionDataImpl performImport() {
        return new DeviceCompositionDataImpl(data);
    }
}
