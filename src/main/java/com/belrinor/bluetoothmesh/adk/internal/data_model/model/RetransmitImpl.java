/*
 * Stores the count and interval exactly as given at construction; the class itself has no setter
 * to change them.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.Retransmit;

/**
 * Publication retransmission: count (0-7) and interval in milliseconds.
 */
public class RetransmitImpl implements Retransmit {

    private int count;
    private int interval;

    public RetransmitImpl(int count, int interval) {
        this.count = count;
        this.interval = interval;
    }
}
