/*
 * Either success or error is called with the reset node; error also carries the error type.
 */
package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of a node factory reset.
 */
public interface FactoryResetCallback {

    void success(Node node);
    void error(Node node, ErrorType errorType);

}
