package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Reply to a node reset. Native code calls exactly one of the two methods once per request,
 * failure with the stack's error code.
 */
public interface ResetCallback {

    void success();

    void failure(int errorCode);
}
