package com.belrinor.bluetoothmesh.adk.functionality_control.light_control;

/**
 * Mode of a light controller. The ordinal is the value sent.
 */
public enum LightControlMode {
    /** The controller is turned off. */
    OFF,
    /** The controller is turned on. */
    ON
}
