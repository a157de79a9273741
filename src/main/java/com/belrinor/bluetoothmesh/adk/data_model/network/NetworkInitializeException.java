/*
 * Checked exception holding only the cause given at construction.
 */
package com.belrinor.bluetoothmesh.adk.data_model.network;

public class NetworkInitializeException extends Exception {
    public NetworkInitializeException(Throwable e) {
        super(e);
    }
}
