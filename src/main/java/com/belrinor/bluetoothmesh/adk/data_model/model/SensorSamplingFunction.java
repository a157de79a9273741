package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Sampling function of a sensor, as coded in the Sensor Descriptor state.
 */
public enum SensorSamplingFunction {
	UNSPECIFIED(0x00),
	INSTANTANEOUS(0x01),
	ARITHMETIC_MEAN(0x02),
	RMS(0x03),
	MAXIMUM(0x04),
	MINIMUM(0x05),
	ACCUMULATED(0x06),
	COUNT(0x07);

	private final int value;

	SensorSamplingFunction(int value) {
		this.value = value;
	}

	/**
	 * Maps a coded value to its sampling function. Reserved values (0x08 and above) return null.
	 */
	public static SensorSamplingFunction fromInt(int value) {
		for (SensorSamplingFunction function : values()) {
			if (function.value == value) {
				return function;
			}
		}
		return null;
	}
}
