package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Routes scene model messages from the native layer to one static SceneCallback.
 */
public class SceneCallbackNative {
    private static SceneCallback callback;

    /**
     * Will return SceneCallback to call (managed in java)
     *
     * @return SceneCallback
     */
    static SceneCallback getCallback() {
        return callback;
    }

    /**
     * Sets callback for native calls
     *
     * @param sceneCallback callback
     */
    static void setCallback(SceneCallback sceneCallback) {
        // Replaces any earlier callback. Passing null makes the next message throw.
        callback = sceneCallback;
    }

    /**
     * JNI call from native layer
     *
     * @param model
     * @param src the source address
     * @param dst the destination address
     * @param appKeyIndex absolute index of application key
     * @param eventCode type of event
     * @param data message data received by mesh stack
     */
    static void mesh_scene_model_message_handler_fn_cb(Model model, int src, int dst, int appKeyIndex, int eventCode, byte[] data) {
        // Throws before logging, so a message that arrives with no callback set is never logged.
        checkCallback();
        Log.d(Mesh.TAG, "mesh_scene_model_message_handler_fn_cb model=" + model + " src=" + src + " dst=" + dst + " appKeyIndex=" + appKeyIndex + " eventCode=" + eventCode + " data=" + Arrays.toString(data));
        // eventCode is 1-based, so 1 selects the first EVENT_TYPE constant. A code of 0, or one
        // above the number of constants, throws ArrayIndexOutOfBoundsException. Reordering the
        // enum changes the mapping.
        callback.message(model, src, dst, appKeyIndex, SceneCallback.EVENT_TYPE.values()[eventCode - 1], data);
    }

    /**
     * Check if callback is set (throws runtime exception)
     *
     */
    private static void checkCallback() {
        if (callback == null) {
            throw new RuntimeException("Missing SceneCallback");
        }
    }
}
