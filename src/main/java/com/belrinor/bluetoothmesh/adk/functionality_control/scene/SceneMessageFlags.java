package com.belrinor.bluetoothmesh.adk.functionality_control.scene;

/**
 * Options of a scene register message.
 */
public class SceneMessageFlags {

    /**
     * True unless set otherwise: the receiver is asked for a status.
     */
    private final boolean acknowledged;

    public SceneMessageFlags() {
        this(true);
    }

    public SceneMessageFlags(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean getAcknowledged() {
        return acknowledged;
    }
}
