package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of reading or setting network retransmission. success receives the raw count and interval
 * step values reported by the node.
 */
public interface NodeRetransmissionConfigurationCallback {

    void success(Node node, int retransmissionCount, int retransmissionIntervalSteps);
    void error(Node node, ErrorType errorType);

}
