package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Java side of the sensor client model. Each method logs under Mesh.TAG and passes its arguments
 * unchanged to SensorClientNative. Replies arrive through SensorCallbackNative.
 */
public class SensorClient {

    /**
     * The callback lands in a static field of SensorCallbackNative, so the last instance built
     * receives every sensor message.
     */
    SensorClient(SensorCallback callback) {
        SensorCallbackNative.setSensorCallback(callback);
    }

    /**
     * propertyId 0 asks for the descriptors of every sensor of the server.
     */
    public void mesh_sensor_client_descriptor_get(Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        Log.d(Mesh.TAG, "mesh_sensor_client_descriptor_get model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " property=" + propertyId);
        SensorClientNative.mesh_sensor_client_descriptor_get(model, serverAddress, appKeyIndex, propertyId);
    }

    public void mesh_sensor_client_settings_get(Model model, int serverAddress, int appKeyIndex, int propertyId) throws ApiException {
        Log.d(Mesh.TAG, "mesh_sensor_client_settings_get model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " property=" + propertyId);
        SensorClientNative.mesh_sensor_client_settings_get(model, serverAddress, appKeyIndex, propertyId);
    }

    /**
     * flags bit 0x02 asks for an acknowledged message.
     */
    public void mesh_sensor_client_setting_set(Model model, int serverAddress, int appKeyIndex, int flags, int propertyId, int settingPropertyId, byte[] value) throws ApiException {
        Log.d(Mesh.TAG, "mesh_sensor_client_setting_set model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " property=" + propertyId
                + " setting=" + settingPropertyId + " value=" + Arrays.toString(value));
        SensorClientNative.mesh_sensor_client_setting_set(model, serverAddress, appKeyIndex, flags, propertyId, settingPropertyId, value);
    }
}
