/*
 * JNI entry points behind SchedulerClient, which names the local element by index rather than by
 * Model. Replies arrive as SchedulerCallback.message calls that carry an element index.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind SchedulerClient. month and day_of_week are bit fields.
 */
class SchedulerClientNative {
    static native void mesh_scheduler_client_init(int elem_index) throws ApiException;

    static native void mesh_scheduler_client_get(int elem_index, int server_address, int app_key_index) throws ApiException;

    static native void mesh_scheduler_client_get_action(int elem_index, int server_address, int app_key_index, int index) throws ApiException;

    /**
     * index picks the register entry, and flags comes from SchedulerClient as 2 or 0.
     */
    static native void mesh_scheduler_client_set_action(int elem_index, int server_address, int app_key_index, int flags, int index, int year, int month, int day, int hour, int minute, int second, int day_of_week, int action, int transition_time, int scene) throws ApiException;
}
