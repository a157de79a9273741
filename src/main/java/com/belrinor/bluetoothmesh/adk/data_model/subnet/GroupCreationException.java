/*
 * Checked exception that wraps the throwable passed to its constructor.
 */
package com.belrinor.bluetoothmesh.adk.data_model.subnet;

public class GroupCreationException extends Exception {
    public GroupCreationException(Throwable e) {
        super(e);
    }
}
