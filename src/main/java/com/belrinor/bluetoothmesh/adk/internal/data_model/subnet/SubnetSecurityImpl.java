/*
 * Tracks one subnet's key refresh progress as a phase and a timestamp that callers set. The link
 * back to the subnet is excluded from storage, so setSubnet must restore it after stored data is
 * read.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.subnet;

import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetSecurity;
import com.belrinor.bluetoothmesh.adk.internal.util.Exclude;

/**
 * Key refresh state of a subnet: the phase last reported and when, in wall-clock milliseconds.
 */
public class SubnetSecurityImpl implements SubnetSecurity {

    /**
     * Stays 0 until a phase is set.
     */
    private int keyRefreshPhase;
    private long keyRefreshTimestamp;

    @Exclude
    private SubnetImpl subnet;

    public SubnetSecurityImpl(SubnetImpl subnet) {
        this.subnet = subnet;
    }

    public void setKeyRefreshPhase(int keyRefreshPhase) {
        this.keyRefreshPhase = keyRefreshPhase;
    }

    public void setKeyRefreshTimestamp(long keyRefreshTimestamp) {
        this.keyRefreshTimestamp = keyRefreshTimestamp;
    }

    public void setSubnet(SubnetImpl subnet) {
        this.subnet = subnet;
    }
}
