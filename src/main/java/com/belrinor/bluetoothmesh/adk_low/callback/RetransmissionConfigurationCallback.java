package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Network transmit count and interval steps reported by a node. Native code calls exactly one of
 * the two methods once per request, failure with the stack's error code.
 */
public interface RetransmissionConfigurationCallback {

    void success(int count, int steps);

    void failure(int errorCode);
}
