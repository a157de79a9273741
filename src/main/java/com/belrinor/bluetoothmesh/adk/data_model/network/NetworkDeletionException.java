/*
 * Checked exception that keeps the supplied throwable as its cause.
 */
package com.belrinor.bluetoothmesh.adk.data_model.network;

public class NetworkDeletionException extends Exception {
    public NetworkDeletionException(Throwable e) {
        super(e);
    }
}
