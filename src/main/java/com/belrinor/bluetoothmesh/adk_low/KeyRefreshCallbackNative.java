/*
 * Forwards key refresh events to one static KeyRefreshCallback, set by the latest constructor
 * call.
 */
package com.belrinor.bluetoothmesh.adk_low;

public class KeyRefreshCallbackNative {

    private static KeyRefreshCallback callback;

    public KeyRefreshCallbackNative(KeyRefreshCallback callback) {
        this.callback = callback;
    }

    static void keyRefreshUpdate(int netKeyIndex, int phase) {
        // There is no registration check, so calling any of these before construction throws
        // NullPointerException.
        callback.keyRefreshUpdate(netKeyIndex, phase);
    }

    static void keyRefreshNodeUpdate(int netKeyIndex, byte[] nodeUuid, int phase) {
        callback.keyRefreshNodeUpdate(netKeyIndex, nodeUuid, phase);
    }

    static void keyRefreshCompleted(int netKeyIndex, int phase) {
        callback.keyRefreshCompleted(netKeyIndex, phase);
    }
}
