package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Reply to a composition data request: the raw composition data page. Native code calls exactly
 * one of the two methods once per request, failure with the stack's error code.
 */
public interface DCDCallback {

    void success(byte[] data);

    void failure(int errorCode);
}
