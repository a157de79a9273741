/*
 * Decodes a time zone status payload. The current and new time zone offsets are signed 16-bit
 * values at offsets 0 and 2, followed by the 40-bit unsigned TAI time of the zone change at offset
 * 4. The values are fixed at construction, and equality and hash cover all three.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeZoneStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Objects;

public class TimeZoneStatusImpl implements TimeZoneStatus {

    private int timeZoneOffsetCurrent;
    private int timeZoneOffsetNew;
    /**
     * This is a long because it holds a 40-bit unsigned value, and getTaiOfZoneChange returns it.
     */
    private long taiZoneChange;

    public TimeZoneStatusImpl(byte[] data) {
        // The reads reach offset 4 plus five bytes, so a complete payload is 9 bytes.
        timeZoneOffsetCurrent = Utils.convertInt16ToInt(data, 0);
        timeZoneOffsetNew = Utils.convertInt16ToInt(data, 2);
        taiZoneChange = Utils.convertUint40ToLong(data, 4);
    }

    @Override
    public int getTimeZoneOffsetCurrent() {
        return timeZoneOffsetCurrent;
    }

    @Override
    public int getTimeZoneOffsetNew() {
        return timeZoneOffsetNew;
    }

    @Override
    public long getTaiOfZoneChange() {
        return taiZoneChange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeZoneStatusImpl that = (TimeZoneStatusImpl) o;
        return timeZoneOffsetCurrent == that.timeZoneOffsetCurrent &&
                timeZoneOffsetNew == that.timeZoneOffsetNew &&
                taiZoneChange == that.taiZoneChange;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeZoneOffsetCurrent, timeZoneOffsetNew, taiZoneChange);
    }
}
