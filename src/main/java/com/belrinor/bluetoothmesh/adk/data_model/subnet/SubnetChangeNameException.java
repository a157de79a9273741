/*
 * Checked exception that keeps the given throwable as its cause.
 */
package com.belrinor.bluetoothmesh.adk.data_model.subnet;

public class SubnetChangeNameException extends Exception {
    public SubnetChangeNameException(Throwable e) {
        super(e);
    }
}
