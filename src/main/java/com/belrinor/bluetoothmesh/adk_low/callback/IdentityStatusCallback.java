package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Node identity advertising state reported by a node for one subnet. Native code calls exactly one
 * of the two methods once per request, failure with the stack's error code.
 */
public interface IdentityStatusCallback {

    void success(boolean enabled);

    void failure(int errorCode);
}
