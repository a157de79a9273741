package com.belrinor.bluetoothmesh.adk.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.base.TimeResponse;

/**
 * Current and upcoming difference between TAI and UTC, in seconds.
 */
public interface TimeTaiUtcDeltaStatus extends TimeResponse {

    int getTaiUtcDeltaCurrent();

    int getTaiUtcDeltaNew();

    /**
     * TAI seconds at which the new delta takes effect.
     */
    long getTaiOfDeltaChange();
}
