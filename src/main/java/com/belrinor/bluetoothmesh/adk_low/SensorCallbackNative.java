package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Routes sensor model messages from the native layer to one static SensorCallback.
 */
class SensorCallbackNative {
    private static SensorCallback sensorCallback;

    /**
     * Will return {@link SensorCallback} to call (managed in java)
     *
     * @return SensorCallback
     */
    static SensorCallback getSensorCallback() {
        return sensorCallback;
    }

    /**
     * Sets callback for native calls
     *
     * @param sensorCallback {@link SensorCallback} to set for native calls
     */
    static void setSensorCallback(SensorCallback sensorCallback) {
        // Replaces any earlier callback. Passing null makes the next message throw.
        SensorCallbackNative.sensorCallback = sensorCallback;
    }

    /**
     * JNI call from native layer
     *
     * @param model the model receiving message
     * @param src the source address
     * @param dst the destination address
     * @param appKeyIndex absolute index of application key
     * @param messageFlags flags sent by bluetooth mesh stack
     * @param eventType type of event
     * @param propertyId
     * @param data message data received by mesh stack
     */
    static void mesh_sensor_model_message_handler_fn_cb(Model model, int src, int dst, int appKeyIndex, int messageFlags, int eventType, int propertyId, byte[] data) {
        // Throws RuntimeException before logging when no callback is set.
        checkCallback();
        Log.d(Mesh.TAG, "mesh_sensor_model_message_handler_fn_cb model=" + model + " src=" + src + " dst=" + dst + " appKeyIndex=" + appKeyIndex + " messageFlags=" + messageFlags + " eventCode=" + eventType + " propertyId=" + propertyId + " data=" + Arrays.toString(data));
        // eventType is 1-based: 3 selects values()[2]. A value of 0, or one above the enum size,
        // throws ArrayIndexOutOfBoundsException. propertyId and data are passed on unchanged.
        sensorCallback.message(model, src, dst, appKeyIndex, messageFlags, SensorCallback.SENSOR_EVENT_TYPE.values()[eventType - 1], propertyId, data);
    }

    /**
     * Check if callback is set (throws runtime exception)
     *
     */
    private static void checkCallback() {
        if (sensorCallback == null) {
            throw new RuntimeException("Missing SensorCallback");
        }
    }
}
