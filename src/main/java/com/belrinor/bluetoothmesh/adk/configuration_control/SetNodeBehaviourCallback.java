package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of setting a node feature state; success receives the state the node reported.
 */
public interface SetNodeBehaviourCallback {

    void success(Node node, boolean enabled);
    void error(Node node, ErrorType errorType);

}
