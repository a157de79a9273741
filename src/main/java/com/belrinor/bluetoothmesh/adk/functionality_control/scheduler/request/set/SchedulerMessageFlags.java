package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set;

/**
 * Options of a scheduler set message.
 */
public class SchedulerMessageFlags {

    /**
     * True unless set otherwise: the receiver is asked for a status.
     */
    private final boolean acknowledged;

    public SchedulerMessageFlags() {
        this(true);
    }

    public SchedulerMessageFlags(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
