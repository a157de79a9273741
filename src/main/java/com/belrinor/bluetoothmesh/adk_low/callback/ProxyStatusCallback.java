package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * GATT proxy feature state reported by a node. Native code calls exactly one of the two methods
 * once per request, failure with the stack's error code.
 */
public interface ProxyStatusCallback {

    void success(boolean enabled);

    void failure(int errorCode);
}
