package com.belrinor.bluetoothmesh.adk.internal.data_model.node;

import com.belrinor.bluetoothmesh.adk.data_model.node.RelayRetransmit;

/**
 * Relay Retransmit state: how often the node sends each relayed message and the interval between sends. Both are boxed, because an older stored database may lack either.
 */
public class RelayRetransmitImpl implements RelayRetransmit {

    private Integer count;
    private Integer interval;

    public RelayRetransmitImpl(int count, int interval) {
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
