/*
 * Checked exception that carries the causing throwable and nothing else.
 */
package com.belrinor.bluetoothmesh.adk.data_model.network;

public class NetworkChangeNameException extends Exception {
    public NetworkChangeNameException(Throwable e) {
        super(e);
    }
}
