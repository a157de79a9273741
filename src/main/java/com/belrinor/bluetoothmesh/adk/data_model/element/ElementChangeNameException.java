/*
 * Checked exception that only wraps the cause passed to its constructor.
 */
package com.belrinor.bluetoothmesh.adk.data_model.element;

public class ElementChangeNameException extends Exception {
    public ElementChangeNameException(Throwable e) {
        super(e);
    }
}
