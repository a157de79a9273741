/*
 * Checked exception that stores only the cause given to it.
 */
package com.belrinor.bluetoothmesh.adk.data_model.provisioner;

public class ProvisionerChangeNameException extends Exception {
    public ProvisionerChangeNameException(Throwable e) {
        super(e);
    }
}
