package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler;

import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Parses a scheduler status payload: the 16-bit schedules field at offset 0, one bit per entry of
 * the schedule register that is in use.
 */
public class SchedulerStatusImpl implements SchedulerStatus {

    private final Set<Integer> schedules = new HashSet<>();

    public SchedulerStatusImpl(byte[] status) {
        int schedulesField = Utils.convertUint16ToInt(status, 0);
        for (int i = 0; i < 16; i++) {
            if (((schedulesField >> i) & 0x01) == 0x01) {
                schedules.add(i);
            }
        }
    }

    /**
     * Indexes (0-15) of the schedule register entries that hold an action.
     */
    public Set<Integer> getSchedules() {
        return schedules;
    }
}
