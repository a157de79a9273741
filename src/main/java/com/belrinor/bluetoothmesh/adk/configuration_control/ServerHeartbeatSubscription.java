package com.belrinor.bluetoothmesh.adk.configuration_control;

/**
 * Heartbeat subscription state of the local configuration server.
 */
public interface ServerHeartbeatSubscription {

    int getSourceAddress();
    int getDestinationAddress();
    int getPeriodLogarithm();
    int getCountLogarithm();
    int getMinHops();
    int getMaxHops();

}
