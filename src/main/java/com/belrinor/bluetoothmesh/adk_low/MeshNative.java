/*
 * Declares the native call that hands the composition data to the library.
 */
package com.belrinor.bluetoothmesh.adk_low;

class MeshNative {
    private static String TAG = "BluetoothMesh";

    public MeshNative() {
    }

    static native void init_mesh_dcd(byte[] meshDCD);
}
