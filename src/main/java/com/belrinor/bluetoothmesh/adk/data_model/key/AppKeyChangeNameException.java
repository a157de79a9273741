/*
 * Checked exception that stores the given throwable as its cause.
 */
package com.belrinor.bluetoothmesh.adk.data_model.key;

public class AppKeyChangeNameException extends Exception {
    public AppKeyChangeNameException(Throwable e) {
        super(e);
    }
}
