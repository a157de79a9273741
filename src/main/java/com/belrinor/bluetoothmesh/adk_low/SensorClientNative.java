/*
 * JNI entry points behind SensorClient. Replies arrive through SensorCallbackNative as
 * SensorCallback events that carry a property id.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind SensorClient.
 */
class SensorClientNative {
    static native void mesh_sensor_client_descriptor_get(Model model, int server_address, int app_key_index, int property_id) throws ApiException;

    static native void mesh_sensor_client_settings_get(Model model, int server_address, int app_key_index, int property_id) throws ApiException;

    /**
     * value goes through as raw bytes, unchecked on the Java side.
     */
    static native void mesh_sensor_client_setting_set(Model model, int server_address, int app_key_index, int flags, int property_id, int setting_property_id, byte[] value) throws ApiException;
}
