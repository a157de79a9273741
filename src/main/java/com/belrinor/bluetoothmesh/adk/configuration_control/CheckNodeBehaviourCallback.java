package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of reading a node feature state (proxy, relay, friend, identity, secure network beacon).
 */
public interface CheckNodeBehaviourCallback {

    void success(Node node, boolean enabled);
    void error(Node node, ErrorType errorType);

}
