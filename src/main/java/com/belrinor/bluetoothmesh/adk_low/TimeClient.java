package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

/**
 * Java side of the time client model. Each method logs under Mesh.TAG and passes its arguments
 * unchanged to TimeClientNative. Every time message is acknowledged; the status arrives through
 * TimeCallbackNative with the index of the local element the model is on.
 */
public class TimeClient {

    /**
     * The callback lands in a static field of TimeCallbackNative, so the last instance built
     * receives every time message.
     */
    TimeClient(TimeCallback callback) {
        TimeCallbackNative.setCallback(callback);
    }

    public void mesh_time_client_get_time(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_time_client_get_time model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        TimeClientNative.mesh_time_client_get_time(model, serverAddress, appKeyIndex);
    }

    /**
     * taiSeconds is a 40-bit count of seconds since the TAI epoch.
     */
    public void mesh_time_client_set_time(Model model, int serverAddress, int appKeyIndex, long taiSeconds, int subsecond, int uncertainty, boolean timeAuthority, int taiUtcDelta, int timeZoneOffset) throws ApiException {
        Log.d(Mesh.TAG, "mesh_time_client_set_time model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex + " tai=" + taiSeconds + " subsecond=" + subsecond
                + " uncertainty=" + uncertainty + " authority=" + timeAuthority + " taiUtcDelta=" + taiUtcDelta + " zone=" + timeZoneOffset);
        TimeClientNative.mesh_time_client_set_time(model, serverAddress, appKeyIndex, taiSeconds, subsecond, uncertainty, timeAuthority, taiUtcDelta, timeZoneOffset);
    }

    public void mesh_time_client_get_time_zone(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_time_client_get_time_zone model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        TimeClientNative.mesh_time_client_get_time_zone(model, serverAddress, appKeyIndex);
    }

    public void mesh_time_client_get_tai_utc_delta(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_time_client_get_tai_utc_delta model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        TimeClientNative.mesh_time_client_get_tai_utc_delta(model, serverAddress, appKeyIndex);
    }

    public void mesh_time_client_get_time_role(Model model, int serverAddress, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_time_client_get_time_role model=" + model + " server=" + serverAddress + " appKeyIndex=" + appKeyIndex);
        TimeClientNative.mesh_time_client_get_time_role(model, serverAddress, appKeyIndex);
    }
}
