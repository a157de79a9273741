/*
 * Reports key refresh progress per net key index and phase, with a node UUID for per-node updates.
 */
package com.belrinor.bluetoothmesh.adk_low;

public interface KeyRefreshCallback {

    void keyRefreshUpdate(int netKeyIndex, int phase);

    void keyRefreshNodeUpdate(int netKeyIndex, byte[] nodeUuid, int phase);

    void keyRefreshCompleted(int netKeyIndex, int phase);
}
