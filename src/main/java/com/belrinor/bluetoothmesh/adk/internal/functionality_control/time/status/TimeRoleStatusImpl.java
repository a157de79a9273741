/*
 * Decodes a time role status payload into a TimeRole by reading the unsigned byte at offset 0 and
 * mapping it with TimeRole.fromValue. Equality and hash depend on that role alone.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.status;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.TimeRole;
import com.belrinor.bluetoothmesh.adk.functionality_control.time.status.TimeRoleStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.Objects;

public class TimeRoleStatusImpl implements TimeRoleStatus {

    private TimeRole timeRole;

    public TimeRoleStatusImpl(byte[] data) {
        // Only the first byte of data is read, and any later bytes are ignored.
        timeRole = TimeRole.fromValue(Utils.convertUint8ToInt(data, 0));
    }

    @Override
    public TimeRole getTimeRole() {
        return timeRole;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimeRoleStatusImpl that = (TimeRoleStatusImpl) o;
        return timeRole == that.timeRole;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeRole);
    }
}
