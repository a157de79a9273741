/*
 * Checked exception whose sole content is the wrapped cause throwable.
 */
package com.belrinor.bluetoothmesh.adk.data_model.node;

public class NodeDeletionException extends Exception {
    public NodeDeletionException(Throwable e) {
        super(e);
    }
}
