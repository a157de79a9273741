package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind SensorClient.
 */
class SensorClientNative {
    static native void mesh_sensor_client_descriptor_get(Model model, int server_address, int app_key_index, int property_id) throws ApiException;

    static native void mesh_sensor_client_get(Model model, int server_address, int app_key_index, int property_id) throws ApiException;

    static native void mesh_sensor_client_column_get(Model model, int server_address, int app_key_index, int property_id, byte[] raw_value_x) throws ApiException;

    static native void mesh_sensor_client_series_get(Model model, int server_address, int app_key_index, int property_id, byte[] raw_value_x1, byte[] raw_value_x2) throws ApiException;

    static native void mesh_sensor_client_cadence_get(Model model, int server_address, int app_key_index, int property_id) throws ApiException;

    static native void mesh_sensor_client_settings_get(Model model, int server_address, int app_key_index, int property_id) throws ApiException;

    static native void mesh_sensor_client_setting_set(Model model, int server_address, int app_key_index, int flags, int property_id, int setting_property_id, byte[] value) throws ApiException;
}
