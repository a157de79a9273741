package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;

/**
 * Builds the models listed in composition data. A SIG model known to ModelIdentifier is named
 * after it; other models are named after their id in hex.
 */
public class ModelBuilder {

    public SigModelImpl buildSigModel(int id, ElementImpl element) {
        return new SigModelImpl(id, sigModelName(id), element);
    }

    public SensorServerModel buildSigSensorServerWithIdentifier(int id, ElementImpl element) {
        return new SensorServerModel(id, sigModelName(id), element);
    }

    public VendorModelImpl buildVendorModel(int id, ElementImpl element) {
        return new VendorModelImpl(id, "Vendor model 0x" + Integer.toHexString(id), element);
    }

    private String sigModelName(int id) {
        for (ModelIdentifier modelIdentifier : ModelIdentifier.values()) {
            if (modelIdentifier.getId() == id) {
                return modelIdentifier.name();
            }
        }
        return "SIG model 0x" + Integer.toHexString(id);
    }
}
