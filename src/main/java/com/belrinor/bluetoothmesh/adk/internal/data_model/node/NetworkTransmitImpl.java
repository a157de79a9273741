package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

import com.belrinor.bluetoothmesh.adk.data_model.node.NetworkTransmit;

/**
 * Network Transmit state: how often the node sends its own messages and the interval between sends. Both are boxed, because an older stored database may lack either.
 */
public class NetworkTransmitImpl implements NetworkTransmit {

    private Integer count;
    private Integer interval;

    public NetworkTransmitImpl(int count, int interval) {
        this.count = count;
        this.interval = interval;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getInterval() {
        return interval;
    }
}
