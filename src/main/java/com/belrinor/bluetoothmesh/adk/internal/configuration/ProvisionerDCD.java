package com.belrinor.bluetoothmesh.adk.internal.configuration;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;

import java.util.List;

/**
 * The local vendor models as they are appended to the provisioner's own composition data.
 */
public class ProvisionerDCD {

    private final List<LocalVendorModel> localVendorModels;

    public ProvisionerDCD(List<LocalVendorModel> localVendorModels) {
        this.localVendorModels = localVendorModels;
    }

    public List<LocalVendorModel> getLocalVendorModels() {
        return localVendorModels;
    }

    /**
     * Four bytes per model, in list order: company identifier, then model identifier, each low
     * byte first.
     */
    public byte[] getProvisionerDCD() {
        byte[] dcd = new byte[4 * localVendorModels.size()];
        int offset = 0;
        for (LocalVendorModel model : localVendorModels) {
            dcd[offset++] = (byte) model.getCompanyIdentifier();
            dcd[offset++] = (byte) (model.getCompanyIdentifier() >> 8);
            dcd[offset++] = (byte) model.getAssignedModelIdentifier();
            dcd[offset++] = (byte) (model.getAssignedModelIdentifier() >> 8);
        }
        return dcd;
    }
}
