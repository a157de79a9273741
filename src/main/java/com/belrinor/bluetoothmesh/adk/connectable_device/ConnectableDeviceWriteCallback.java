package com.belrinor.bluetoothmesh.adk.connectable_device;

import java.util.UUID;

/**
 * Result of writing data to a characteristic.
 */
public interface ConnectableDeviceWriteCallback {

    void onWrite(UUID service, UUID characteristic);
    void onFailed(UUID service, UUID characteristic);

}
