package com.belrinor.bluetoothmesh.adk_low;

/**
 * Thrown by StorageCallback.mesh_platform_pstore_allocate when the store handle is already taken.
 * It passes through StorageCallbackNative back to the native caller.
 */
public class HandleAlreadyExistException extends Exception {
}
