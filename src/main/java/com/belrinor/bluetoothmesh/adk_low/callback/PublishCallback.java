package com.belrinor.bluetoothmesh.adk_low.callback;

import com.belrinor.bluetoothmesh.adk_low.PublishParameters;

/**
 * Model publication reported by a node after a get or set. Native code calls exactly one of the
 * two methods once per request, failure with the stack's error code.
 */
public interface PublishCallback {

    void success(PublishParameters parameters);

    void failure(int errorCode);
}
