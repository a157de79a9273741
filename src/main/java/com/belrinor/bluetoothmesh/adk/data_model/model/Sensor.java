package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Sensor described by a Sensor Server model.
 */
public interface Sensor {
}
