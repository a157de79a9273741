/*
 * Wraps any checked storage or crypto failure as its cause.
 */
package com.belrinor.bluetoothmesh.adk.internal.database;

public class DatabaseException extends Exception {
    public DatabaseException(Throwable throwable) {
        super(throwable);
    }
}
