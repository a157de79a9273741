/*
 * Checked exception; its constructor hands the cause straight to Exception.
 */
package com.belrinor.bluetoothmesh.adk.data_model.network;

public class NetworkCreationException extends Exception {
    public NetworkCreationException(Throwable e) {
        super(e);
    }
}
