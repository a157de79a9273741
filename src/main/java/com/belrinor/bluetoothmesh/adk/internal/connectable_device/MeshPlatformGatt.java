/*
 * A singleton stack callback that forwards each GATT request for a handle to one delegate, which
 * holds the real per-handle connections. Each method dereferences the delegate without a check, so
 * setDelegate must run before the stack makes any request.
 */
package com.belrinor.bluetoothmesh.adk.internal.connectable_device;

import com.belrinor.bluetoothmesh.adk_low.ConnectionCallback;

public class MeshPlatformGatt implements ConnectionCallback {

    private static MeshPlatformGatt meshPlatformGatt = new MeshPlatformGatt();
    private MeshPlatformGattDelegate delegate;

    private MeshPlatformGatt() {
    }

    public static MeshPlatformGatt getInstance() {
        return meshPlatformGatt;
    }

    public void setDelegate(MeshPlatformGattDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void mesh_platform_gatt_connect(int handle, CONNECTION_SERVICE connectionService) {
        delegate.openGattConnection(handle, connectionService);
    }

    @Override
    public void mesh_platform_gatt_send(int handle, byte[] data) {
        delegate.sendData(handle, data);
    }

    @Override
    public void mesh_platform_gatt_close(int handle) {
        delegate.closeGattConnection(handle);
    }

    @Override
    public int mesh_platform_gatt_mtu(int handle) {
        return delegate.getMtu(handle);
    }

    /**
     * Package-private, so only classes in this package can supply the delegate.
     */
    interface MeshPlatformGattDelegate {
        void openGattConnection(int handle, CONNECTION_SERVICE connectionService);

        void sendData(int handle, byte[] data);

        void closeGattConnection(int handle);

        int getMtu(int handle);
    }
}
