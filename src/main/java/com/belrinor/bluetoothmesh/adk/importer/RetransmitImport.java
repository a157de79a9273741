/*
 * Holds an imported retransmission count and interval and turns them, unchanged and in that order,
 * into the data model's RetransmitImpl.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.model.RetransmitImpl;

/**
 * Publication retransmission: count and interval in milliseconds.
 */
public class RetransmitImport {

    private final int count;
    private final int interval;

    RetransmitImport(int count, int interval) {
        this.count = count;
        this.interval = interval;
    }

    RetransmitImpl performImport() {
        return new RetransmitImpl(count, interval);
    }
}
