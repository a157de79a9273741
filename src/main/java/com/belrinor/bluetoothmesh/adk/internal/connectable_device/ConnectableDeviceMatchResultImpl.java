package com.belrinor.bluetoothmesh.adk.internal.connectable_device;

import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceMatchResult;

/**
 * Result of matching advertisement data against a network: the key index of the matching network
 * and the stack's match value, which is nonzero on a match.
 */
public class ConnectableDeviceMatchResultImpl implements ConnectableDeviceMatchResult {

    private int networkIndex;
    private int matchResult;

    public int getNetworkIndex() {
        return networkIndex;
    }

    public void setNetworkIndex(int networkIndex) {
        this.networkIndex = networkIndex;
    }

    public int getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(int matchResult) {
        this.matchResult = matchResult;
    }
}
