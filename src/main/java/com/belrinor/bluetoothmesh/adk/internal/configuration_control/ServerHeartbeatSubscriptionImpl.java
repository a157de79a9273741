/*
 * Copies the six values of a HeartbeatSubscribeResult into final int fields when it is built. The
 * ServerHeartbeatSubscription getters then return those values unchanged. Because the values are
 * copied into primitives, the result object is not needed after construction.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control;

import com.belrinor.bluetoothmesh.adk.configuration_control.ServerHeartbeatSubscription;
import com.belrinor.bluetoothmesh.adk_low.HeartbeatSubscribeResult;

/**
 * Heartbeat subscription state of the local configuration server, copied from the stack's result.
 */
public class ServerHeartbeatSubscriptionImpl implements ServerHeartbeatSubscription {

    private final int source;
    private final int destination;
    /**
     * The stack's logarithmic value is kept as is; it is never converted to a period.
     */
    private final int periodLog;
    /**
     * The count is likewise kept as the stack's logarithm.
     */
    private final int countLog;
    private final int minHops;
    private final int maxHops;

    public ServerHeartbeatSubscriptionImpl(HeartbeatSubscribeResult result) {
        // The stack's src and dst become the values returned by getSourceAddress and
        // getDestinationAddress.
        this.source = result.getSrc();
        this.destination = result.getDst();
        this.periodLog = result.getPeriodLog();
        this.countLog = result.getCountLog();
        this.minHops = result.getMinHops();
        this.maxHops = result.getMaxHops();
    }

    @Override
    public int getSourceAddress() {
        return source;
    }

    @Override
    public int getDestinationAddress() {
        return destination;
    }

    @Override
    public int getPeriodLogarithm() {
        return periodLog;
    }

    @Override
    public int getCountLogarithm() {
        return countLog;
    }

    @Override
    public int getMinHops() {
        return minHops;
    }

    @Override
    public int getMaxHops() {
        return maxHops;
    }
}
