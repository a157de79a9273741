package com.belrinor.bluetoothmesh.adk.functionality_control.light_control;

/**
 * Light on/off state of a light controller. The ordinal is the value sent.
 */
public enum LightControlLightOnOff {
    /** Light off. */
    OFF,
    /** Light on. */
    ON
}
