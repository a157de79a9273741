package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Outcome of opening a proxy connection; proxyHandle is the handle the later Proxy calls take.
 * Native code calls exactly one of the two methods once per request, failure with the stack's
 * error code.
 */
public interface ProxyConnectCallback {

    void success(long proxyHandle, boolean connected);

    void failure(int errorCode);
}
