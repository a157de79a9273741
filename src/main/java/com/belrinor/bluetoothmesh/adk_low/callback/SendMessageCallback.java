package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Outcome of sending a vendor model message. Native code calls exactly one of the two methods once
 * per request, failure with the stack's error code.
 */
public interface SendMessageCallback {

    void success();

    void failure(int errorCode);
}
