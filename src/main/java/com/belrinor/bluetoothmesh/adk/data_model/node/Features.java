package com.belrinor.bluetoothmesh.adk.data_model.node;

/**
 * Relay, proxy and friend feature states of a node.
 */
public interface Features {
}
