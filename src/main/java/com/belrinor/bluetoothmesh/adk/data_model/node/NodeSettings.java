package com.belrinor.bluetoothmesh.adk.data_model.node;

public interface NodeSettings {

    /**
     * Returns features of this node
     * @return features of this node
     */
    Features getFeatures();

    /**
     * Returns default ttl for this node
     * @return default TTL for this node
     */
    Integer getDefaultTTL();

    /**
     * Returns relay retransmit settings for this node
     * @return relay retransmit settings for this node
     */
    RelayRetransmit getRelayRetransmit();

    /**
     * Returns default network transmit setting for this node
     * @return default network transmit setting for this node
     */
    NetworkTransmit getNetworkTransmit();

    /**
     * Returns a boxed Boolean that may be null. Unboxing it directly in a condition would throw
     * NullPointerException.
     */
    Boolean isConfigComplete();
}
