package com.belrinor.bluetoothmesh.adk.connectable_device;

import com.belrinor.bluetoothmesh.adk.ErrorType;

/**
 * Result of connecting to a proxy.
 */
public interface ConnectionCallback {

    void success(ConnectableDevice device);
    void error(ConnectableDevice device, ErrorType errorType);

}
