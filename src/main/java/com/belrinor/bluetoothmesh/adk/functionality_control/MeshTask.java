package com.belrinor.bluetoothmesh.adk.functionality_control;

/**
 * Handle to a queued group request.
 */
public interface MeshTask {

    /**
     * Stops the request and drops its handler, which then gets no further results.
     */
    void cancel();
}
