package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

import com.belrinor.bluetoothmesh.adk.data_model.Security;

import java.util.HashSet;
import java.util.Set;

/**
 * The keys a node holds, the security of its provisioning and whether it is left out of key
 * refresh.
 */
public class NodeSecurityImpl {

    private Set<NodeNetKeyImpl> netKeys = new HashSet<>();
    private Set<NodeAppKeyImpl> appKeys = new HashSet<>();
    private Security security;
    private boolean blacklisted;

    /**
     * The live mutable set; changes made through it are not saved.
     */
    public Set<NodeNetKeyImpl> getNetKeysImpl() {
        return netKeys;
    }

    public Set<NodeAppKeyImpl> getAppKeysImpl() {
        return appKeys;
    }

    public void setSecurity(Security security) {
        this.security = security;
    }

    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
    }
}
