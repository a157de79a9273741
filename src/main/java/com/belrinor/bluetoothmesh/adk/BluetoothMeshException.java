/*
 * Checked exception that only wraps an underlying cause.
 */
package com.belrinor.bluetoothmesh.adk;

public class BluetoothMeshException extends Exception {

    public BluetoothMeshException(Throwable cause) {
        super(cause);
    }
}
