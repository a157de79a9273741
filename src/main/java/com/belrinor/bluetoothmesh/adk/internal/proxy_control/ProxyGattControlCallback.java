package com.belrinor.bluetoothmesh.adk.internal.proxy_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;

/**
 * Receives the result of one proxy filter change.
 */
public interface ProxyGattControlCallback {

    void success();

    void error(ErrorType error);

}
