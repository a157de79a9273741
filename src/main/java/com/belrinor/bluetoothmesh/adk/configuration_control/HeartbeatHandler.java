package com.belrinor.bluetoothmesh.adk.configuration_control;

/**
 * Receives heartbeats matching the local heartbeat subscription.
 */
public interface HeartbeatHandler {

    /**
     * @param sourceAddress address the heartbeat came from
     * @param destinationAddress address the heartbeat was sent to
     * @param periodLogarithm subscription period logarithm
     */
    void receive(int sourceAddress, int destinationAddress, int periodLogarithm);

}
