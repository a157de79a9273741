package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Model subscription list reported by a node after a get or change. Native code calls exactly one
 * of the two methods once per request, failure with the stack's error code.
 */
public interface SubscriptionCallback {

    void success(int[] addresses);

    void failure(int errorCode);
}
