/*
 * Checked exception holding only the cause supplied at construction.
 */
package com.belrinor.bluetoothmesh.adk.data_model.subnet;

public class SubnetCreationException extends Exception {
    public SubnetCreationException(Throwable e) {
        super(e);
    }
}
