package com.belrinor.bluetoothmesh.adk.configuration_control;

/**
 * Heartbeat subscription state of the local configuration server.
 */
public interface ServerHeartbeatSubscription {
}
