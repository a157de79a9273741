/*
 * Checked exception that wraps a cause through the Exception constructor.
 */
package com.belrinor.bluetoothmesh.adk.data_model.node;

public class NodeChangeNameException extends Exception {
    public NodeChangeNameException(Throwable e) {
        super(e);
    }
}
