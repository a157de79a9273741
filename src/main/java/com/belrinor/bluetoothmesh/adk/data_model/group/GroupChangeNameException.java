/*
 * Checked exception whose only state is the wrapped underlying cause.
 */
package com.belrinor.bluetoothmesh.adk.data_model.group;

public class GroupChangeNameException extends Exception {
    public GroupChangeNameException(Throwable e) {
        super(e);
    }
}
