package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of reading or setting Heartbeat Publication; success receives the configuration the node
 * reported.
 */
public interface HeartbeatPublicationCallback {

    void success(Node node, HeartbeatPublication publication);
    void error(Node node, ErrorType errorType);

}
