package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Sensor Descriptor state of one sensor property.
 */
public interface Descriptor {

	/**
	 * Returns the property ID of the sensor
	 * @return property ID
	 */
	int getPropertyID();

	/**
	 * Returns the positive tolerance of the sensor (12 bits)
	 * @return positive tolerance
	 */
	int getPositiveTolerance();

	/**
	 * Returns the negative tolerance of the sensor (12 bits)
	 * @return negative tolerance
	 */
	int getNegativeTolerance();

	/**
	 * Returns the sampling function of the sensor
	 * @return sampling function, null for a reserved value
	 */
	SensorSamplingFunction getSamplingFunction();

	/**
	 * Returns the measurement period of the sensor
	 * @return measurement period
	 */
	int getMeasurementPeriod();

	/**
	 * Returns the update interval of the sensor
	 * @return update interval
	 */
	int getUpdateInterval();
}
