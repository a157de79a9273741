package com.belrinor.bluetoothmesh.adk.configuration_control;

import java.util.Collection;

/**
 * Heartbeat Publication configuration of a node. Count and period are logarithms: a value n
 * stands for 2^(n-1).
 */
public class HeartbeatPublication {

    /**
     * Features whose state changes trigger a heartbeat, with their bit in the Features field.
     */
    public enum Feature {
        RELAY(0),
        PROXY(1),
        FRIEND(2),
        LOW_POWER(3);

        private final int bit;

        Feature(int bit) {
            this.bit = bit;
        }

        public int getBit() {
            return bit;
        }
    }

    private int destinationAddress;
    private int countLogarithm;
    private int periodLogarithm;
    private int ttl;
    private Collection<Feature> features;
    private int netKeyIndex;

    public HeartbeatPublication(int destinationAddress, int countLogarithm, int periodLogarithm, int ttl, Collection<Feature> features, int netKeyIndex) {
        this.destinationAddress = destinationAddress;
        this.countLogarithm = countLogarithm;
        this.periodLogarithm = periodLogarithm;
        this.ttl = ttl;
        this.features = features;
        this.netKeyIndex = netKeyIndex;
    }

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public int getCountLogarithm() {
        return countLogarithm;
    }

    public int getPeriodLogarithm() {
        return periodLogarithm;
    }

    public int getTtl() {
        return ttl;
    }

    public Collection<Feature> getFeatures() {
        return features;
    }

    public int getNetKeyIndex() {
        return netKeyIndex;
    }
}
