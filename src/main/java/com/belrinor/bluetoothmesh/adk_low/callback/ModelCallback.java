package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Reply to a model application key bind or unbind. Native code calls exactly one of the two
 * methods once per request, failure with the stack's error code.
 */
public interface ModelCallback {

    void success();

    void failure(int errorCode);
}
