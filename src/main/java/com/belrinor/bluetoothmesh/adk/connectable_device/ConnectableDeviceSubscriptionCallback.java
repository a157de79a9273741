package com.belrinor.bluetoothmesh.adk.connectable_device;

import java.util.UUID;

/**
 * Result of subscribing to notifications of a characteristic.
 */
public interface ConnectableDeviceSubscriptionCallback {

    void onSuccess(UUID service, UUID characteristic);
    void onFail(UUID service, UUID characteristic);

}
