package com.belrinor.bluetoothmesh.adk.data_model.node;

/**
 * Relay Retransmit state of a node: count and interval of relayed transmissions.
 */
public interface RelayRetransmit {
}
