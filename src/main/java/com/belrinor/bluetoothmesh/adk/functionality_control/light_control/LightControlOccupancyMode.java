package com.belrinor.bluetoothmesh.adk.functionality_control.light_control;

/**
 * Occupancy mode of a light controller: whether an occupancy report may turn the light on. The ordinal is the value sent.
 */
public enum LightControlOccupancyMode {
    /** Occupancy does not turn the light on. */
    OFF,
    /** Occupancy turns the light on. */
    ON
}
