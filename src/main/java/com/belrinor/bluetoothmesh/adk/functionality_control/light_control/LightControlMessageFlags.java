package com.belrinor.bluetoothmesh.adk.functionality_control.light_control;

/**
 * Options of a light control set message.
 */
public class LightControlMessageFlags {

    /**
     * True unless set otherwise: the receiver is asked for a status.
     */
    private final boolean acknowledged;

    public LightControlMessageFlags() {
        this(true);
    }

    public LightControlMessageFlags(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean getAcknowledged() {
        return acknowledged;
    }
}
