package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Reply to a model application key list request: the bound key indexes. Native code calls exactly
 * one of the two methods once per request, failure with the stack's error code.
 */
public interface ModelBindedCallback {

    void success(int[] indexes);

    void failure(int errorCode);
}
