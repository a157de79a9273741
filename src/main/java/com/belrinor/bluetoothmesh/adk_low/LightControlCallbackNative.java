/*
 * Forwards light control model messages to one static LightControlCallback installed with
 * setLightControlCallback, converting the numeric event code into an EVENT_TYPE.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

public class LightControlCallbackNative {

    private static LightControlCallback lightControlCallback;

    static LightControlCallback getLightControlCallback() {
        return lightControlCallback;
    }

    static void setLightControlCallback(LightControlCallback callback) {
        lightControlCallback = callback;
    }

    static void mesh_lc_model_message_handler_fn_cb(Model model, int source, int destination, int appKeyIndex, int eventCode, byte[] data) {
        // The check runs before logging, so a missing callback throws without leaving a log line.
        checkCallback();
        Log.d(Mesh.TAG, "mesh_lc_model_message_handler_fn_cb" +
                " model=" + model +
                " src=" + source +
                " dst=" + destination +
                " appKeyIndex=" + appKeyIndex +
                " eventCode=" + eventCode +
                " data=" + Arrays.toString(data));
        // eventCode is 1-based: 1 maps to the first EVENT_TYPE constant, while 0 gives index -1
        // and throws ArrayIndexOutOfBoundsException.
        lightControlCallback.message(model, source, destination, appKeyIndex, LightControlCallback.EVENT_TYPE.values()[eventCode - 1], data);    //convert event code to event type
    }

    private static void checkCallback() {
        if (lightControlCallback == null) throw new RuntimeException("Missing LightControlCallback");
    }
}
