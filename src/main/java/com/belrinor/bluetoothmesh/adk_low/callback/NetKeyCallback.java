package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Reply to a network key add or delete sent to a node. Native code calls exactly one of the two
 * methods once per request, failure with the stack's error code.
 */
public interface NetKeyCallback {

    void success();

    void failure(int errorCode);
}
