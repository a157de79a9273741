/*
 * JNI entry points behind TimeClient. Replies arrive as TimeCallback events with codes 1 to 4.
 */
package com.belrinor.bluetoothmesh.adk_low;

/**
 * JNI declarations behind TimeClient.
 */
class TimeClientNative {
    static native void mesh_time_client_get_time(Model model, int server_address, int app_key_index) throws ApiException;

    /**
     * tai_seconds is a long because a 40-bit value can reach 1,099,511,627,775, beyond the int
     * maximum of 2,147,483,647. time_authority crosses JNI as a jboolean.
     */
    static native void mesh_time_client_set_time(Model model, int server_address, int app_key_index, long tai_seconds, int subsecond, int uncertainty, boolean time_authority, int tai_utc_delta, int time_zone_offset) throws ApiException;

    static native void mesh_time_client_get_time_zone(Model model, int server_address, int app_key_index) throws ApiException;

    static native void mesh_time_client_get_tai_utc_delta(Model model, int server_address, int app_key_index) throws ApiException;

    static native void mesh_time_client_get_time_role(Model model, int server_address, int app_key_index) throws ApiException;
}
