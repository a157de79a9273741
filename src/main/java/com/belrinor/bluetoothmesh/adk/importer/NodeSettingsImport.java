/*
 * Validates the default TTL against 0..127 and copies the settings into a new NodeSettingsImpl.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeSettingsImpl;

/**
 * Node settings; values left null keep the NodeSettingsImpl defaults.
 */
public class NodeSettingsImport extends Validatable {

    private Boolean configComplete;
    private Integer defaultTTL;

    @Override
    void setValidators() {
        validators.add(new RangeValidator(defaultTTL, defaultTTL, 0, 127, "Node default TTL"));
    }

    public void setConfigComplete(Boolean configComplete) {
        this.configComplete = configComplete;
    }

    public void setDefaultTTL(Integer defaultTTL) {
        this.defaultTTL = defaultTTL;
    }

    NodeSettingsImpl performImport() {
        NodeSettingsImpl impl = new NodeSettingsImpl();
        // configComplete is passed on even when null, while defaultTTL is set only when it was
        // given.
        impl.setConfigComplete(configComplete);
        if (defaultTTL != null) impl.setDefaultTTL(defaultTTL);
        return impl;
    }
}
