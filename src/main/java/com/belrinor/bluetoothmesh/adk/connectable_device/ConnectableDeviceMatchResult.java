package com.belrinor.bluetoothmesh.adk.connectable_device;

/**
 * Result of matching a device's advertisement data against a network.
 */
public interface ConnectableDeviceMatchResult {
}
