package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

import com.belrinor.bluetoothmesh.adk.data_model.key.NetKey;

/**
 * A net key known to the node, by index. updated is set while a key refresh runs on that key.
 */
public class NodeNetKeyImpl {

    private int netKeyIndex;
    private boolean updated;

    public NodeNetKeyImpl(NetKey netKey) {
        this.netKeyIndex = netKey.getKeyIndex();
    }

    public int getNetKeyIndex() {
        return netKeyIndex;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
