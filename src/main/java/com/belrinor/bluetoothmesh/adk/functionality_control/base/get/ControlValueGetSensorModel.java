package com.belrinor.bluetoothmesh.adk.functionality_control.base.get;

/**
 * Value read from a sensor model.
 */
public interface ControlValueGetSensorModel {
}
