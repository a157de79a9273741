/*
 * Decodes a time status payload into TAI seconds and, when those seconds are nonzero, subseconds,
 * uncertainty, an authority flag, the TAI-UTC delta and the time zone offset. The constructor
 * reads fixed offsets from the byte array, and the getters return the stored values. Equality and
 * hash cover all six fields.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Objects;

public class TimeStatusImpl implements TimeStatus {

    private long taiSeconds;
    private int subseconds;
    private int uncertainty;
    private boolean timeAuthority;
    private int taiUtcDelta;
    private int timeZoneOffset;

    public TimeStatusImpl(byte[] data) {
        // The 40-bit unsigned seconds are read first, because their value decides whether the
        // remaining fields at offsets 8 through 15 are read at all.
        taiSeconds = Utils.convertUint40ToLong(data, 0);

        // When the seconds decode to 0, this constructor reads no bytes after the seconds field.
        // The other five fields keep their defaults, so subseconds, uncertainty, delta and offset
        // are 0 and timeAuthority is false.
        if (taiSeconds != 0) {
            subseconds = Utils.convertUint8ToInt(data, 8);
            uncertainty = Utils.convertUint8ToInt(data, 9);
            // Only a byte equal to 1 sets authority. A value of 0 gives false, and so does any
            // other value such as 2.
            timeAuthority = Utils.convertUint8ToInt(data, 10) == 1;
            taiUtcDelta = Utils.convertInt32ToInt(data, 11);
            timeZoneOffset = Utils.convertInt16ToInt(data, 15);
        }
    }

    @Override
    public long getTaiSeconds() {
        return taiSeconds;
    }

    @Override
    public int getSubseconds() {
        return subseconds;
    }

    @Override
    public int getUncertainty() {
        return uncertainty;
    }

    @Override
    public boolean getTimeAuthority() {
        return timeAuthority;
    }

    @Override
    public int getTaiUtcDelta() {
        return taiUtcDelta;
    }

    @Override
    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeStatusImpl that = (TimeStatusImpl) o;
        // Objects.equals on the int and boolean fields autoboxes them, so it compares values just
        // as == would.
        return taiSeconds == that.taiSeconds &&
                Objects.equals(subseconds, that.subseconds) &&
                Objects.equals(uncertainty, that.uncertainty) &&
                Objects.equals(timeAuthority, that.timeAuthority) &&
                Objects.equals(taiUtcDelta, that.taiUtcDelta) &&
                Objects.equals(timeZoneOffset, that.timeZoneOffset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taiSeconds, subseconds, uncertainty, timeAuthority, taiUtcDelta, timeZoneOffset);
    }
}
