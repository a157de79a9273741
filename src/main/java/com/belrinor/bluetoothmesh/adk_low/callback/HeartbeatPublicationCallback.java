package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Heartbeat publication reported by a node; count and period are logarithms and features is a
 * bitmask. Native code calls exactly one of the two methods once per request, failure with the
 * stack's error code.
 */
public interface HeartbeatPublicationCallback {

    void success(int destination, int countLog, int periodLog, int ttl, int features, int netKeyIndex);

    void failure(int errorCode);
}
