package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler;

import java.util.Set;

/**
 * The interface representing Scheduler entry data in the Scheduler Register
 *
 */
public interface SchedulerAction {

    /**
     * Enum describing the actions to be performed by an element at scheduled time.
     */
    public static enum Action {
        /**
         * Codes are not contiguous: NO_ACTION is 0x0F, not 3. Use getValue() for the wire value,
         * never ordinal().
         */
        TURN_OFF(0x00),
        TURN_ON(0x01),
        SCENE_RECALL(0x02),
        NO_ACTION(0x0F);

        private int value;

        Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches by code, not by ordinal. Any code without a constant gives null, e.g.
         * fromValue(0x03), so callers must check for null.
         */
        public static Action fromValue(int value) {
            Action[] values = Action.values();
            int i = 0;
            while (i < values.length) {
                if (values[i].value == value)
                    return values[i];
                else
                    i++;
            }
            return null;
        }
    }

    public static enum Scene {
        NO_SCENE
    }

    /**
     * Enum describing seconds in which the scheduled action should be performed.
     */
    public static enum Second {
        EVERY_SECOND,
        EVERY_15_SECONDS,
        EVERY_20_SECONDS,
        ANY_SECOND;

        private int value;

        Second() {
            // Each value is ordinal() + 60: EVERY_SECOND is 60, EVERY_15_SECONDS 61,
            // EVERY_20_SECONDS 62, ANY_SECOND 63. Reordering or inserting constants changes these
            // numbers.
            this.value = ordinal() + 60;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum describing minutes in which the scheduled action should be performed.
     */
    public static enum Minute {
        EVERY_MINUTE,
        EVERY_15_MINUTES,
        EVERY_20_MINUTES,
        ANY_MINUTE;

        private int value;

        Minute() {
            // Each value is ordinal() + 60: EVERY_MINUTE is 60, ANY_MINUTE 63. The constant order
            // fixes the numbers.
            this.value = ordinal() + 60;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum describing hours in which the scheduled action should be performed.
     */
    public static enum Hour {
        EVERY_HOUR,
        ANY_HOUR;

        private int value;

        Hour() {
            // Each value is ordinal() + 24: EVERY_HOUR is 24 and ANY_HOUR is 25. The constant
            // order fixes the numbers.
            this.value = ordinal() + 24;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum describing days of the week in which the scheduled action should be performed.
     */
    public static enum DayOfWeek {
        /**
         * Bit numbers run in reverse of declaration order: MONDAY is bit 6, SUNDAY bit 0. Map days
         * through getBitNumber(), not ordinal().
         */
        MONDAY(0x06),
        TUESDAY(0x05),
        WEDNESDAY(0x04),
        THURSDAY(0x03),
        FRIDAY(0x02),
        SATURDAY(0x01),
        SUNDAY(0x00);

        private int bitNumber;

        DayOfWeek(int bitNumber) {
            this.bitNumber = bitNumber;
        }

        /**
         * Returns null for any bit number without a day, i.e. anything outside 0..6.
         */
        public static DayOfWeek fromBitNumber(int value) {
            DayOfWeek[] values = DayOfWeek.values();
            int i = 0;
            while (i < values.length) {
                if (values[i].getBitNumber() == value)
                    return values[i];
                else
                    i++;
            }
            return null;
        }

        public int getBitNumber() {
            return bitNumber;
        }
    }

    /**
     * Enum describing days in which the scheduled action should be performed.
     */
    public static enum Day {
        EVERY_DAY(0x00);

        private int value;

        Day(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Enum describing months in which the scheduled action should be performed.
     */
    public static enum Month {
        /**
         * Bit numbers run in reverse: JANUARY is bit 11, DECEMBER bit 0. Map months through
         * getBitNumber(), not ordinal().
         */
        JANUARY(0x0B),
        FEBRUARY(0x0A),
        MARCH(0x09),
        APRIL(0x08),
        MAY(0x07),
        JUNE(0x06),
        JULY(0x05),
        AUGUST(0x04),
        SEPTEMBER(0x03),
        OCTOBER(0x02),
        NOVEMBER(0x01),
        DECEMBER(0x00);

        private int bitNumber;

        Month(int bitNumber) {
            this.bitNumber = bitNumber;
        }

        /**
         * Returns null for any bit number without a month, i.e. anything outside 0..11.
         */
        public static Month fromBitNumber(int value) {
            Month[] values = Month.values();
            int i = 0;
            while (i < values.length) {
                if (values[i].getBitNumber() == value)
                    return values[i];
                else
                    i++;
            }
            return null;
        }

        public int getBitNumber() {
            return bitNumber;
        }
    }

    /**
     * Enum describing years in which the scheduled action should be performed.
     */
    public static enum Year {
        EVERY_YEAR(0x64);

        private int value;

        Year(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Method returning index of the action in the Scheduler Register.
     *
     * @return integer representing index of the action
     */
    Integer getIndex();

    /**
     * Method returning the month or months in which the scheduled action should be performed.
     *
     * @return the month or months in which the scheduled action should be performed
     */
    Set<Month> getMonths();

    /**
     * Method returning the day of the month in which the scheduled action should be performed.
     *
     * @return integer representing the day of the month in which the scheduled action should be performed
     */
    Integer getDay();

    /**
     * Method returning the action to be performed by an element at scheduled time.
     *
     * @return the action to be performed by an element
     */
    Action getAction();

    /**
     * Method returning seconds in which the scheduled action should be performed.
     *
     * @return seconds in which the scheduled action should be performed
     */
    Integer getSecond();

    /**
     * Method returning the year in which the scheduled action should be performed.
     *
     * @return integer representing the year in which the scheduled action should be performed
     */
    Integer getYear();

    /**
     * Method returning minutes in which the scheduled action should be performed.
     *
     * @return minutes in which the scheduled action should be performed
     */
    Integer getMinute();

    /**
     * Method returning the day or days of the week in which the scheduled action should be performed.
     *
     * @return the day or days of the week in which the scheduled action should be performed
     */
    Set<DayOfWeek> getDaysOfWeek();

    /**
     * Method returning hours in which the scheduled action should be performed.
     *
     * @return hours in which the scheduled action should be performed
     */
    Integer getHour();

    /**
     * Method returning an integer number of a scene register entry in which the state of an element is to be recalled.
     *
     * @return integer representing number of a scene register entry or {@link Scheduler} Scene.NO_SCENE
     */
    Integer getScene();

    /**
     * Method returning an integer transition time (integer number of seconds).
     *
     * @return integer transition time integer number of seconds
     */
    Integer getTransitionTime();
}
