package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of reading the PollTimeout a Friend node keeps for a Low Power Node.
 */
public interface LpnPollTimeoutCallback {

    void success(Node node, int pollTimeout);
    void error(Node node, ErrorType errorType);

}
