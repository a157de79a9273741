/*
 * Sends GATT connection events to the native mesh layer and registers the ConnectionCallback that
 * handles requests coming back.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

public class Connection {

    private ConnectionCallbackNative connectionCallbackNative;

    Connection(ConnectionCallback connectionCallback) {
        this.connectionCallbackNative = new ConnectionCallbackNative(connectionCallback);
    }

    public void mesh_gatt_event(int handle, State state, byte[] data) {
        Log.d(Mesh.TAG, "mesh_gatt_event handle=" + handle + " state=" + state + " data=" + Arrays.toString(data));
        // The state crosses as its ordinal, so CONNECTED is 0, DISCONNECTED 1 and DATA 2;
        // reordering State changes what native code receives.
        ConnectionNative.mesh_gatt_event(handle, state.ordinal(), data);
    }

    public enum State {
        CONNECTED,
        DISCONNECTED,
        DATA
    }
}
