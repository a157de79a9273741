/*
 * Bridges the mesh stack's GATT requests to per-handle connection objects and passes platform GATT
 * events back to the stack. The stack calls MeshPlatformGatt, which forwards to the delegate here;
 * the delegate looks up the GattConnection registered for that handle. Events from the platform
 * are posted to the main looper and fed into the stack connection created in the constructor. A
 * handle must be registered before the stack uses it, otherwise requests are only logged.
 */
package com.belrinor.bluetoothmesh.adk.internal.connectable_device;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.Connection;
import com.belrinor.bluetoothmesh.adk_low.ConnectionCallback;

import java.util.concurrent.ConcurrentHashMap;

public class MeshBluetoothAdapter {

    private static String TAG = MeshBluetoothAdapter.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so the global mesh instance must already be able to
     * create a connection by then.
     */
    private static MeshBluetoothAdapter meshBluetoothAdapter = new MeshBluetoothAdapter();
    private Connection connection;

    /**
     * Entries are added by listenOnMeshBluetoothRequests and removed only when a close is reported
     * through didCloseGattConnection.
     */
    private ConcurrentHashMap<Integer, GattConnection> gattConnections = new ConcurrentHashMap<>(); // key is handle, value is GattConnection service
    private Handler userHandler = new Handler(Looper.getMainLooper());
    private MeshPlatformGatt.MeshPlatformGattDelegate delegate = new MeshPlatformGatt.MeshPlatformGattDelegate() {
        @Override
        public void openGattConnection(int handle, ConnectionCallback.CONNECTION_SERVICE connectionService) {
            GattConnection gattConnection = gattConnections.get(handle);
            if (gattConnection != null)
                gattConnection.mesh_platform_gatt_connect(connectionService);
            else
                showUnknownHandleMessage(handle);
        }

        @Override
        public void sendData(int handle, byte[] bytes) {
            GattConnection gattConnection = gattConnections.get(handle);
            if (gattConnection != null)
                gattConnection.mesh_platform_gatt_send(bytes);
            else
                showUnknownHandleMessage(handle);
        }

        @Override
        public void closeGattConnection(int handle) {
            GattConnection gattConnection = gattConnections.get(handle);
            if (gattConnection != null)
                gattConnection.mesh_platform_gatt_close();
            else
                showUnknownHandleMessage(handle);
        }

        @Override
        public int getMtu(int handle) {
            GattConnection gattConnection = gattConnections.get(handle);
            if (gattConnection != null)
                return gattConnection.mesh_platform_gatt_mtu();
            else {
                showUnknownHandleMessage(handle);
                // -1 marks an unknown handle to the stack instead of a real MTU.
                return -1;
            }
        }
    };

    private MeshBluetoothAdapter() {
        MeshPlatformGatt meshPlatformGatt = MeshPlatformGatt.getInstance();
        // The delegate is installed before the stack connection is created so that any request
        // from the stack finds it set.
        meshPlatformGatt.setDelegate(delegate);

        this.connection = BluetoothMeshImpl.getInstance().getMesh().createConnection(meshPlatformGatt);
    }

    public static MeshBluetoothAdapter getInstance() {
        return meshBluetoothAdapter;
    }

    private static void showUnknownHandleMessage(int handle) {
        Logger.e(TAG, "Unknown handle: " + handle);
    }

    private void sendEvent(final int handle, final Connection.State connectionState, final byte[] bytes) {
        // Posting keeps events on the main thread and in the order they were reported.
        userHandler.post(new Runnable() {
            @Override
            public void run() {
                connection.mesh_gatt_event(handle, connectionState, bytes);
            }
        });
    }

    public void didOpenGattConnection(int handle) {
        // Unlike close, open does not check that the handle is registered.
        sendEvent(handle, Connection.State.CONNECTED, null);
    }

    public void didCloseGattConnection(int handle) {
        GattConnection gattConnection = gattConnections.remove(handle);
        // The entry is removed first, so a repeated close for the same handle sends DISCONNECTED
        // only once.
        if (gattConnection != null)
            sendEvent(handle, Connection.State.DISCONNECTED, null);
    }

    public void receivedResponseWithData(int handle, byte[] data) {
        sendEvent(handle, Connection.State.DATA, data);
    }

    public void listenOnMeshBluetoothRequests(GattConnection connection, int handle) {
        // Registering a handle again replaces the earlier connection for it.
        gattConnections.put(handle, connection);
    }

    public interface GattConnection {
        void mesh_platform_gatt_connect(ConnectionCallback.CONNECTION_SERVICE connectionService);
        void mesh_platform_gatt_send(byte[] data);
        void mesh_platform_gatt_close();
        int mesh_platform_gatt_mtu();
    }
}
