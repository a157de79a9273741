package com.belrinor.bluetoothmesh.adk.node_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;

/**
 * Result of binding a node to a group or subnet, or unbinding it from a subnet.
 */
public interface NodeControlCallback {

    void succeed();
    void error(ErrorType errorType);

}
