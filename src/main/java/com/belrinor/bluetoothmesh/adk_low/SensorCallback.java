package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives sensor client messages through SensorCallbackNative.
 */
public interface SensorCallback {

    void message(Model model, int src, int dst, int appKeyIndex, int messageFlags, SENSOR_EVENT_TYPE eventType, int propertyId, byte[] data);

    /**
     * Native event codes are 1-based positions in this list: code 1 is
     * MESH_SENSOR_EVENT_DESCRIPTOR_STATUS. Keep the order.
     */
    enum SENSOR_EVENT_TYPE {
        MESH_SENSOR_EVENT_DESCRIPTOR_STATUS,
        MESH_SENSOR_EVENT_STATUS,
        MESH_SENSOR_EVENT_COLUMN_STATUS,
        MESH_SENSOR_EVENT_SERIES_STATUS,
        MESH_SENSOR_EVENT_CADENCE_STATUS,
        MESH_SENSOR_EVENT_SETTINGS_STATUS,
        MESH_SENSOR_EVENT_SETTING_STATUS
    }
}
