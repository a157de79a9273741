package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Heartbeat subscription reported by a node; period and count are logarithms. Native code calls
 * exactly one of the two methods once per request, failure with the stack's error code.
 */
public interface HeartbeatSubscriptionCallback {

    void success(int source, int destination, int periodLog, int countLog, int minHops, int maxHops);

    void failure(int errorCode);
}
