/*
 * Immutable snapshot of the local configuration server's heartbeat subscription, as filled in by
 * native code. Each field holds exactly the value native code passes to the constructor, with no
 * conversion or range check in Java.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * Heartbeat subscription state of the local configuration server, returned by
 * ConfigurationServerNative.mesh_configuration_server_heartbeat_subscribe_log. Native code builds
 * it with the constructor below.
 */
public class HeartbeatSubscribeResult {

    /**
     * periodLog and countLog keep the same form as the period_log argument taken by
     * mesh_configuration_server_heartbeat_subscribe_set_log.
     */
    private final int src;
    private final int dst;
    private final int periodLog;
    private final int countLog;
    private final int minHops;
    private final int maxHops;

    /**
     * The constructor is package-private, so apart from JNI only this package can create results;
     * callers just read them.
     */
    HeartbeatSubscribeResult(int src, int dst, int periodLog, int countLog, int minHops, int maxHops) {
        this.src = src;
        this.dst = dst;
        this.periodLog = periodLog;
        this.countLog = countLog;
        this.minHops = minHops;
        this.maxHops = maxHops;
    }

    public int getSrc() {
        return src;
    }

    public int getDst() {
        return dst;
    }

    public int getPeriodLog() {
        return periodLog;
    }

    public int getCountLog() {
        return countLog;
    }

    public int getMinHops() {
        return minHops;
    }

    public int getMaxHops() {
        return maxHops;
    }
}
