package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.data_model.Security;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeSecurityImpl;

/**
 * Node security: how it was provisioned and whether it is left out of key refresh.
 */
public class NodeSecurityImport extends Validatable {

    private Security security;
    private boolean blacklisted;

    /**
     * Every value is allowed, so there is nothing to check.
     */
    @Override
    void setValidators() { }

    public void setSecurity(Security security) {
        this.security = security;
    }

    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
    }

    NodeSecurityImpl performImport() {
        NodeSecurityImpl impl = new NodeSecurityImpl();
        impl.setSecurity(security);
        impl.setBlacklisted(blacklisted);
        return impl;
    }
}
