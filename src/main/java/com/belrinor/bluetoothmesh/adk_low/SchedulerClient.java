package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

/**
 * Java side of the scheduler client model. Each method logs under Mesh.TAG and passes its
 * arguments unchanged to SchedulerClientNative. Replies arrive through SchedulerCallbackNative.
 */
public class SchedulerClient {

    /**
     * The callback lands in a static field of SchedulerCallbackNative, so the last instance built
     * receives every scheduler message.
     */
    SchedulerClient(SchedulerCallback callback) {
        SchedulerCallbackNative.setCallback(callback);
    }

    /**
     * Initialize the scheduler client model on the given local element
     *
     * @throws ApiException
     */
    public void mesh_scheduler_client_init(int elementIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scheduler_client_init elem_index=" + elementIndex);
        SchedulerClientNative.mesh_scheduler_client_init(elementIndex);
    }

    public void mesh_scheduler_client_get(int elementIndex, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scheduler_client_get elem_index=" + elementIndex + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        SchedulerClientNative.mesh_scheduler_client_get(elementIndex, serverAddress, appKeyIndex);
    }

    public void mesh_scheduler_client_get_action(int elementIndex, int serverAddress, int appKeyIndex, int index) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scheduler_client_get_action elem_index=" + elementIndex + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " index=" + index);
        SchedulerClientNative.mesh_scheduler_client_get_action(elementIndex, serverAddress, appKeyIndex, index);
    }

    /**
     * Set one entry of the scheduler register. flags is 2 for an acknowledged message, else 0.
     *
     * @throws ApiException
     */
    public void mesh_scheduler_client_set_action(int elementIndex, int serverAddress, int appKeyIndex, int flags, int index, int year, int month, int day, int hour, int minute, int second, int dayOfWeek, int action, int transitionTime, int scene) throws ApiException {
        Log.d(Mesh.TAG, "mesh_scheduler_client_set_action elem_index=" + elementIndex + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " flags=" + flags + " index=" + index
                + " year=" + year + " month=" + month + " day=" + day + " hour=" + hour + " minute=" + minute + " second=" + second
                + " day_of_week=" + dayOfWeek + " action=" + action + " transition=" + transitionTime + " scene=" + scene);
        SchedulerClientNative.mesh_scheduler_client_set_action(elementIndex, serverAddress, appKeyIndex, flags, index, year, month, day, hour, minute, second, dayOfWeek, action, transitionTime, scene);
    }
}
