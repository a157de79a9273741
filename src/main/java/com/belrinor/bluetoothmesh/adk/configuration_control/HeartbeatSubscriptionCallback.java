package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of reading or setting Heartbeat Subscription; success receives the configuration the node
 * reported.
 */
public interface HeartbeatSubscriptionCallback {

    void success(Node node, int sourceAddress, int destinationAddress, int periodLogarithm);
    void error(Node node, ErrorType errorType);

}
