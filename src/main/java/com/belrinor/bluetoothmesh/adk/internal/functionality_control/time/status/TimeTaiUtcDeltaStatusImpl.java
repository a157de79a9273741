/*
 * Decodes a TAI-UTC delta status payload. The current and new deltas are signed 32-bit values at
 * offsets 0 and 4, followed by the 40-bit unsigned TAI time of the change at offset 8. All three
 * fields are set once in the constructor and then read by the getters, and equality and hash cover
 * all of them.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeTaiUtcDeltaStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Objects;

public class TimeTaiUtcDeltaStatusImpl implements TimeTaiUtcDeltaStatus {

    private int taiUtcDeltaCurrent;
    private int taiUtcDeltaNew;
    /**
     * This is a long because a 40-bit unsigned value, up to 2^40 − 1, does not fit in an int.
     */
    private long taiOfDeltaChange;

    public TimeTaiUtcDeltaStatusImpl(byte[] data) {
        // All three fields are read whatever their values, unlike the time status. The payload
        // therefore has to reach the 40-bit field that starts at offset 8, which makes 13 bytes.
        taiUtcDeltaCurrent = Utils.convertInt32ToInt(data, 0);
        taiUtcDeltaNew = Utils.convertInt32ToInt(data, 4);
        taiOfDeltaChange = Utils.convertUint40ToLong(data, 8);
    }

    @Override
    public int getTaiUtcDeltaCurrent() {
        return taiUtcDeltaCurrent;
    }

    @Override
    public int getTaiUtcDeltaNew() {
        return taiUtcDeltaNew;
    }

    @Override
    public long getTaiOfDeltaChange() {
        return taiOfDeltaChange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeTaiUtcDeltaStatusImpl that = (TimeTaiUtcDeltaStatusImpl) o;
        return taiUtcDeltaCurrent == that.taiUtcDeltaCurrent &&
                taiUtcDeltaNew == that.taiUtcDeltaNew &&
                taiOfDeltaChange == that.taiOfDeltaChange;
    }

    @Override
    public int hashCode() {
        return Objects.hash(taiUtcDeltaCurrent, taiUtcDeltaNew, taiOfDeltaChange);
    }
}
