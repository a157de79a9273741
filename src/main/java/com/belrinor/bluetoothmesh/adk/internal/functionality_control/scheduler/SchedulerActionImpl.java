/*
 * Turns a raw scheduler action status payload into an action object by reading fields at fixed
 * byte offsets and passing each to the setters inherited from SchedulerActionSet. The month and
 * weekday fields are bitmasks unpacked into enum sets, and the action byte is mapped through
 * Action.fromValue.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler;

import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.SchedulerAction;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.set.SchedulerActionSet;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

import java.util.HashSet;
import java.util.Set;

public class SchedulerActionImpl extends SchedulerActionSet implements SchedulerActionStatus {

    /**
     * Reads single bytes for index (2), year (3), day through second (6 to 9), weekday mask (10)
     * and action (11); 16-bit reads for months (4) and scene (14); and a 32-bit read for
     * transition time (16).
     */
    public SchedulerActionImpl(byte[] actionStatus) {

        Integer schedulerDataField = Utils.convertUint8ToInt(actionStatus, 2);
        setIndex(schedulerDataField);
        schedulerDataField = Utils.convertUint8ToInt(actionStatus, 3);
        setYear(schedulerDataField);

        int monthsField = Utils.convertUint16ToInt(actionStatus, 4);
        setMonths(getMonths(monthsField));

        schedulerDataField = Utils.convertUint8ToInt(actionStatus, 6);
        setDay(schedulerDataField);
        schedulerDataField = Utils.convertUint8ToInt(actionStatus, 7);
        setHour(schedulerDataField);
        schedulerDataField = Utils.convertUint8ToInt(actionStatus, 8);
        setMinute(schedulerDataField);
        schedulerDataField = Utils.convertUint8ToInt(actionStatus, 9);
        setSecond(schedulerDataField);

        schedulerDataField = Utils.convertUint8ToInt(actionStatus, 10);
        setDaysOfWeek(getDaysOfWeek(schedulerDataField));

        schedulerDataField = Utils.convertUint8ToInt(actionStatus, 11);
        setAction(getAction(schedulerDataField));

        schedulerDataField = Utils.convertUint16ToInt(actionStatus, 14);
        setScene(schedulerDataField);

        setTransitionTime(Utils.convertUint32ToInt(actionStatus, 16));
    }

    /**
     * Tests bits 0 to 11 only, so higher bits are ignored and zero gives an empty set; for example
     * 0x0805 has bits 0, 2 and 11 set and yields three months.
     */
    private Set<SchedulerAction.Month> getMonths(int monthsField) {
        Set<SchedulerAction.Month> months = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            if (isBitSet(monthsField, i)) {
                months.add(SchedulerAction.Month.fromBitNumber(i));
            }
        }
        return months;
    }

    /**
     * Tests bits 0 to 6 only; for example 0xC1 yields the days for bits 0 and 6, and bit 7 is
     * ignored.
     */
    private Set<SchedulerAction.DayOfWeek> getDaysOfWeek(int daysField) {
        Set<SchedulerAction.DayOfWeek> days = new HashSet<>();
        for (int i = 0; i < 7; i++) {
            if (isBitSet(daysField, i)) {
                days.add(SchedulerAction.DayOfWeek.fromBitNumber(i));
            }
        }
        return days;
    }

    private SchedulerAction.Action getAction(int actionField) {
        return SchedulerAction.Action.fromValue(actionField);
    }

    /**
     * Shifts the wanted bit down to position 0 and masks it; for (0b0100, 2): 4 >> 2 = 1, 1 & 1 =
     * 1, so true.
     */
    private boolean isBitSet(int actionField, int number) {
        return ((actionField >> number) & 0x01) == 0x01;
    }
}
