package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

/**
 * An app key known to the node. updated is set while a key refresh runs on its net key.
 */
public class NodeAppKeyImpl {

    private boolean updated;

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
