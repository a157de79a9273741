package com.belrinor.bluetoothmesh.adk.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.base.TimeResponse;

/**
 * Current and upcoming local time zone offset.
 */
public interface TimeZoneStatus extends TimeResponse {

    int getTimeZoneOffsetCurrent();

    int getTimeZoneOffsetNew();

    /**
     * TAI seconds at which the new offset takes effect.
     */
    long getTaiOfZoneChange();
}
