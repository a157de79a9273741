package com.belrinor.bluetoothmesh.adk.internal.base;

import com.belrinor.bluetoothmesh.adk.internal.flow_control.FlowControlVisitable;

/**
 * Defaults for a flow-controlled job: normal priority, queued, and subject to timeout. Subclasses
 * override whichever of these differ.
 */
public abstract class JobBase implements FlowControlVisitable {

    /**
     * Captured once when the object is built, so a copy made later by cloneVisitable gets its own,
     * later timestamp. In nanoseconds, so that jobs made one after the other keep their order in
     * the flow control queue even within one millisecond.
     */
    private final long timestamp = System.nanoTime();

    @Override
    public Priority getPriority() {
        return Priority.Normal;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean shouldQueue() {
        return true;
    }

    @Override
    public boolean shouldTimeout() {
        return true;
    }
}
