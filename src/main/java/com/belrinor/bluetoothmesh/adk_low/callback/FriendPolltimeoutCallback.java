package com.belrinor.bluetoothmesh.adk_low.callback;

/**
 * Reply to a Low Power node PollTimeout request sent to its Friend node. Native code calls exactly
 * one of the two methods once per request, failure with the stack's error code.
 */
public interface FriendPolltimeoutCallback {

    void success(int pollTimeout);

    void failure(int errorCode);
}
