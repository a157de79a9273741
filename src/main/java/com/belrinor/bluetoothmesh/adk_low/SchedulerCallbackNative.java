package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Routes scheduler model messages from the native layer to one static SchedulerCallback.
 */
class SchedulerCallbackNative {
    private static SchedulerCallback callback;

    /**
     * Will return {@link SchedulerCallback} to call (managed in java)
     *
     * @return SchedulerCallback
     */
    static SchedulerCallback getCallback() {
        return callback;
    }

    /**
     * Sets callback for native calls
     *
     * @param schedulerCallback
     */
    static void setCallback(SchedulerCallback schedulerCallback) {
        // Replaces any earlier callback. Passing null makes the next message throw.
        SchedulerCallbackNative.callback = schedulerCallback;
    }


    /**
     * JNI call from native layer
     *
     * @param elementIndex
     * @param src the source address
     * @param dst the destination address
     * @param appIndex absolute index of application key
     * @param messageFlags
     * @param eventType
     * @param status
     */

    static void mesh_scheduler_model_message_handler_fn_cb(int elementIndex, int src, int dst, int appIndex, int messageFlags, int eventType, byte[] status) {
        // With no callback set, this throws RuntimeException before anything is logged.
        checkCallback();
        Log.d(Mesh.TAG, "mesh_scheduler_model_message_handler_fn_cb:" +
                "elem_index="+elementIndex+",src="+src+",dst="+dst+",app_index"+appIndex+
                ",message_flags"+messageFlags+",event_type"+eventType+",status"+ Arrays.toString(status));
        // The raw event type is converted by EventType.getEventType, not by array position as in
        // the scene and sensor handlers.
        callback.message(elementIndex,src,dst,appIndex,messageFlags,SchedulerCallback.EventType.getEventType(eventType), status);
    }
    private static void checkCallback() {
        if (callback == null) {
            throw new RuntimeException("Missing SchedulerCallback");
        }
    }
}
