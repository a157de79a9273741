package com.belrinor.bluetoothmesh.adk.functionality_control.base.set;

/**
 * Value written to a sensor setup model.
 */
public interface ControlValueSetSensorSetupModel {
}
