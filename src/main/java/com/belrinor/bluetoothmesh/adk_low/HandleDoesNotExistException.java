package com.belrinor.bluetoothmesh.adk_low;

/**
 * Thrown by the StorageCallback accessors when no store has the given handle. It passes through
 * StorageCallbackNative back to the native caller.
 */
public class HandleDoesNotExistException extends Exception {
}
