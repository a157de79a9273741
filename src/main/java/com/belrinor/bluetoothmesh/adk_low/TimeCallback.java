package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives time client messages through TimeCallbackNative.
 */
public interface TimeCallback {

    void message(int element, int src, int dst, int appKeyIndex, EVENT_TYPE eventType, byte[] data);

    /**
     * Native event codes are fixed numbers, looked up by fromCode.
     */
    enum EVENT_TYPE {
        MESH_TIME_EVENT_TIME_STATUS(1),
        MESH_TIME_EVENT_ZONE_STATUS(2),
        MESH_TIME_EVENT_TAI_UTC_DELTA_STATUS(3),
        MESH_TIME_EVENT_ROLE_STATUS(4);

        private final int code;

        EVENT_TYPE(int code) {
            this.code = code;
        }

        /**
         * Returns null for a code that names no event type.
         */
        public static EVENT_TYPE fromCode(int code) {
            for (EVENT_TYPE type : values()) {
                if (type.code == code) return type;
            }
            return null;
        }
    }
}
