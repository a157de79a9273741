package com.belrinor.bluetoothmesh.adk.data_model.node;

/**
 * Network Transmit state of a node: count and interval of its own network transmissions.
 */
public interface NetworkTransmit {
}
