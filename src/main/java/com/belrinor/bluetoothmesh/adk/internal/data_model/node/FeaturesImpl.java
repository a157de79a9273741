package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

import com.belrinor.bluetoothmesh.adk.data_model.node.Features;

/**
 * Feature states last read from or set on the node; each stays null until known.
 */
public class FeaturesImpl implements Features {

    private Boolean relayEnabled;
    private Boolean proxyEnabled;
    private Boolean friendEnabled;

    public void setRelayEnabled(Boolean relayEnabled) {
        this.relayEnabled = relayEnabled;
    }

    public void setProxyEnabled(Boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public void setFriendEnabled(Boolean friendEnabled) {
        this.friendEnabled = friendEnabled;
    }
}
