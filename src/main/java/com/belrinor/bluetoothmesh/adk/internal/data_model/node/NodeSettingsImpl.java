/*
 * Holds one node's configuration values: the config-complete flag, the default TTL, the feature
 * set, and the network transmit and relay retransmit parameters. Every member is a plain getter or
 * setter, and nothing here writes to the database.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

import com.belrinor.bluetoothmesh.adk.data_model.node.NodeSettings;

public class NodeSettingsImpl implements NodeSettings {
    private Boolean configComplete;
    private Integer defaultTTL;

    private FeaturesImpl features;

    private NetworkTransmitImpl networkTransmit;
    private RelayRetransmitImpl relayRetransmit;

    /**
     * Only the TTL (5) and an empty FeaturesImpl get defaults here. configComplete,
     * networkTransmit and relayRetransmit stay null until they are set.
     */
    public NodeSettingsImpl() {
        this.defaultTTL = 5;
        this.features = new FeaturesImpl();
    }

    @Override
    public Boolean isConfigComplete() {
        return configComplete;
    }

    public void setConfigComplete(Boolean configComplete) {
        this.configComplete = configComplete;
    }

    @Override
    public Integer getDefaultTTL() {
        return defaultTTL;
    }

    public void setDefaultTTL(Integer defaultTTL) {
        this.defaultTTL = defaultTTL;
    }

    @Override
    public FeaturesImpl getFeatures() {
        return features;
    }

    public void setFeatures(FeaturesImpl features) {
        this.features = features;
    }

    @Override
    public NetworkTransmitImpl getNetworkTransmit() {
        return networkTransmit;
    }

    public void setNetworkTransmit(NetworkTransmitImpl networkTransmit) {
        this.networkTransmit = networkTransmit;
    }

    @Override
    public RelayRetransmitImpl getRelayRetransmit() {
        return relayRetransmit;
    }

    public void setRelayRetransmit(RelayRetransmitImpl relayRetransmit) {
        this.relayRetransmit = relayRetransmit;
    }
}
