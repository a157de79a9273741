package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives scheduler client messages through SchedulerCallbackNative.
 */
public interface SchedulerCallback {

    void message(int elementIndex, int src, int dst, int appIndex, int messageFlags, EventType eventType, byte[] status);

    /**
     * Native event codes are fixed numbers, looked up by getEventType.
     */
    enum EventType {
        SCHEDULER_STATUS(1),
        SCHEDULER_ACTION_STATUS(2);

        private final int code;

        EventType(int code) {
            this.code = code;
        }

        /**
         * Returns null for a code that names no event type.
         */
        public static EventType getEventType(int code) {
            for (EventType type : values()) {
                if (type.code == code) return type;
            }
            return null;
        }
    }
}
