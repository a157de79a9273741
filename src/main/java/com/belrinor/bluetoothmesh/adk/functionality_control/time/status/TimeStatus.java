package com.belrinor.bluetoothmesh.adk.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.base.TimeResponse;

/**
 * Current time of an element. With TAI seconds 0 the element knows no time and every other
 * field is 0.
 */
public interface TimeStatus extends TimeResponse {

    /**
     * Seconds since the TAI epoch (2000-01-01T00:00:00 TAI).
     */
    long getTaiSeconds();

    /**
     * Fraction of a second, in 1/256 s.
     */
    int getSubseconds();

    /**
     * Accuracy of the time.
     */
    int getUncertainty();

    /**
     * True when the time comes from a reliable source.
     */
    boolean getTimeAuthority();

    /**
     * Current difference between TAI and UTC, in seconds.
     */
    int getTaiUtcDelta();

    /**
     * Local time zone offset.
     */
    int getTimeZoneOffset();
}
