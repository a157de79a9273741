package com.belrinor.bluetoothmesh.adk.connectable_device;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.connectable_device.MeshBluetoothAdapter;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisionerConnection;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Represents a peripheral that supports connectivity via BLE to a node in the Bluetooth mesh network.
 */
public abstract class ConnectableDevice {

    /**
     * Log tag shared by this class and its anonymous connection callback.
     */
    private static final String TAG = ConnectableDevice.class.getSimpleName();

    /**
     * This interface enables listening to connection/disconnection events on a particular {@link ConnectableDevice}.
     */
    public interface ConnectionListener {
        /**
         * Method called when device is connected.
         */
        void onConnected();
        /**
         * Method called when device is disconnected.
         */
        void onDisconnected();
        /**
         * Method called when error occurred during connection or disconnection process.
         * @param errorType specifies what kind of error occurred.
         */
        void onError(ErrorType errorType);
    }

    /**
     * Set by onConnected and cleared by onDisconnected and onConnectionError;
     * mesh_platform_gatt_close reads it to choose between disconnecting and only notifying the
     * adapter.
     */
    private boolean connected = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Drawn once per instance by Random, so it can be any int, negative included; every call to
     * the adapter passes it to tell this device apart.
     */
    private int gattHandle;
    /**
     * Starts as PROVISIONING and is replaced on each mesh_platform_gatt_connect; gattSendData
     * picks the data-in characteristic from it.
     */
    private com.belrinor.bluetoothmesh.adk_low.ConnectionCallback.CONNECTION_SERVICE service;
    private MeshBluetoothAdapter meshBluetoothAdapter;
    ConcurrentLinkedQueue<ConnectionListener> connectionListeners;

    // the following callback is responsible for handling the requests of MeshBluetoothAdapter
    private MeshBluetoothAdapter.GattConnection connectionCallback = new MeshBluetoothAdapter.GattConnection() {

        // One counter serves both subscription and write retries. With 5 retries 500 ms apart, an
        // operation gets at most 6 attempts over about 2.5 s of delay.
        private static final int RETRY_MAX = 5;
        private static final int RETRY_DELAY = 500;
        private int retryCount = 0;

        // Returns true when a retry was scheduled. Returns false once the limit is reached, and
        // resets the counter so the next failure chain starts from zero.
        private boolean retryTask(Runnable runnable) {
            if (retryCount < RETRY_MAX) {
                Logger.d(TAG, "retryTask: retry");
                retryCount++;
                mainHandler.postDelayed(runnable, RETRY_DELAY);
                return true;
            } else {
                Logger.d(TAG, "retryTask: max retries exceeded");
                retryCount = 0;
                return false;
            }
        }

        @Override
        public void mesh_platform_gatt_connect(com.belrinor.bluetoothmesh.adk_low.ConnectionCallback.CONNECTION_SERVICE service) {
            Logger.d(TAG, "mesh_platform_gatt_connect");
            // Kept so the retry runnable and later writes use the same service.
            ConnectableDevice.this.service = service;

            // subscribe for notifications on the service
            ConnectableDeviceSubscriptionCallback subscriptionCallback = new ConnectableDeviceSubscriptionCallback() {
                @Override
                public void onSuccess(UUID serviceUUID, UUID characteristicUUID) {
                    Logger.d(TAG, "mesh_platform_gatt_connect subscription success");
                    // The adapter learns the connection is open only after notifications on the
                    // data-out characteristic are enabled.
                    getMeshBluetoothAdapter().didOpenGattConnection(gattHandle);

                    retryCount = 0;
                }

                @Override
                public void onFail(UUID serviceUUID, UUID characteristicUUID) {
                    Runnable retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "mesh_platform_gatt_connect subscription error");
                            // Subscribes again from scratch, which builds a new callback for the
                            // stored service.
                            mesh_platform_gatt_connect(ConnectableDevice.this.service);
                        }
                    };

                    if (!retryTask(retryRunnable)) {
                        ConnectableDevice.this.onError(new ErrorType(ErrorType.TYPE.COULD_NOT_SUBSCRIBE_TO_CHARACTERISTIC));
                    }
                }
            };

            // Any other service subscribes to nothing and calls no callback, so
            // didOpenGattConnection is never reached.
            switch (service) {
                case PROVISIONING:
                    subscribe(ProvisionerConnection.MESH_UNPROVISIONED_SERVICE, ProvisionerConnection.MESH_UNPROVISIONED_DATA_OUT, subscriptionCallback);
                    break;
                case PROXY:
                    subscribe(ProxyConnection.MESH_PROXY_SERVICE, ProxyConnection.MESH_PROXY_DATA_OUT, subscriptionCallback);
                    break;
                default:
                    break;
            }
        }

        // Data handed over while a write is outstanding waits here and is sent in arrival order.
        private LinkedList<byte[]> dataToWriteQueue = new LinkedList<>();

        // True from the first write until a confirmation finds the queue empty, so only one write
        // is outstanding at a time.
        private boolean writing = false;

        private void gattSendData(final byte[] data) {
            // write data to the corresponding characteristic
            ConnectableDeviceWriteCallback writeCallback = new ConnectableDeviceWriteCallback() {
                @Override
                public void onWrite(UUID serviceUUID, UUID characteristicUUID) {
                    // The continuation runs on the main looper, whatever thread reported the
                    // write.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "mesh_platform_gatt_send: write success");
                            retryCount = 0;
                            // The next item is sent only after the previous write is confirmed;
                            // writing stays true while items remain.
                            if (!dataToWriteQueue.isEmpty()) {
                                gattSendData(dataToWriteQueue.poll());
                            } else {
                                writing = false;
                            }
                        }
                    });


                }

                @Override
                public void onFailed(UUID serviceUUID, UUID characteristicUUID) {
                    Runnable retryRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "mesh_platform_gatt_send: write failed");
                            // Resends the same bytes; queued data stays behind it until it
                            // succeeds.
                            gattSendData(data);
                        }
                    };

                    if (!retryTask(retryRunnable)) {
                        dataToWriteQueue.clear();
                        writing = false;
                        ConnectableDevice.this.onError(new ErrorType(ErrorType.TYPE.COULD_NOT_WRITE_TO_CHARACTERISTIC));
                    }
                }
            };
            // Any other service writes nothing and calls no callback.
            switch (service) {
                case PROVISIONING:
                    writeData(ProvisionerConnection.MESH_UNPROVISIONED_SERVICE, ProvisionerConnection.MESH_UNPROVISIONED_DATA_IN, data, writeCallback);
                    break;
                case PROXY:
                    writeData(ProxyConnection.MESH_PROXY_SERVICE, ProxyConnection.MESH_PROXY_DATA_IN, data, writeCallback);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void mesh_platform_gatt_send(byte[] data) {
            Logger.d(TAG, "mesh_platform_gatt_send:data=" + Arrays.toString(data));
            if (writing) {
                // current operation is pending - enqueue the new data
                dataToWriteQueue.add(data);
            } else {
                writing = true;
                gattSendData(data);
            }
        }

        @Override
        public void mesh_platform_gatt_close() {
            Logger.d(TAG, "mesh_platform_gatt_close");

            // When the link is already down, only the adapter and listeners are told; otherwise
            // onDisconnected follows once the subclass reports the disconnection.
            if (!connected) {
                // when the requested disconnection is already done - just notify ADK
                onDisconnected();
            } else {
                // disconnect from the device
                disconnect();
            }
        }

        @Override
        public int mesh_platform_gatt_mtu() {
            Logger.d(TAG, "mesh_platform_gatt_mtu");
            return getMTU();
        }
    };

    public ConnectableDevice() {
        Logger.v(TAG, "ConnectableDevice");
        this.gattHandle = new Random().nextInt();
        service = com.belrinor.bluetoothmesh.adk_low.ConnectionCallback.CONNECTION_SERVICE.PROVISIONING;
        meshBluetoothAdapter = MeshBluetoothAdapter.getInstance();
        connectionListeners = new ConcurrentLinkedQueue<>();
    }

    /**
     * Called when the peripheral gets connected.
     */
    public void onConnected() {
        Logger.d(TAG, "onConnected");
        connected = true;

        // we can now listen for incoming packets from the peripheral
        getMeshBluetoothAdapter().listenOnMeshBluetoothRequests(connectionCallback, gattHandle);

        for (ConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    /**
     * Called when an error occurred during connection/disconnection process.
     */
    public void onConnectionError() {
        Logger.d(TAG, "onConnectionError");
        // The message depends on the earlier state: losing an open link gives
        // DISCONNECTED_FROM_DEVICE, failing to open one gives COULD_NOT_CONNECT_TO_DEVICE. The
        // adapter is not told the GATT connection closed.
        if (connected) {
            connected = false;
            onError(new ErrorType(ErrorType.TYPE.DISCONNECTED_FROM_DEVICE));
        } else {
            onError(new ErrorType(ErrorType.TYPE.COULD_NOT_CONNECT_TO_DEVICE));
        }
    }

    /**
     * Called when the peripheral got disconnected.
     */
    public void onDisconnected() {
        Logger.d(TAG, "onDisconnected");
        connected = false;

        // The adapter is told before the listeners.
        getMeshBluetoothAdapter().didCloseGattConnection(gattHandle);

        for (ConnectionListener listener : connectionListeners) {
            listener.onDisconnected();
        }
    }

    private void onError(ErrorType errorType) {
        // The concurrent queue lets listeners add or remove listeners while being notified.
        for (ConnectionListener listener : connectionListeners) {
            listener.onError(errorType);
        }
    }

    /**
     * Returns the Maximum Transmission Unit for this peripheral, that is the size limit for outgoing packets.
     * @return the MTU size for this peripheral
     */
    public abstract int getMTU();

    /**
     * Sends a request to connect to this peripheral.
     */
    public abstract void connect();

    /**
     * Sends a request to disconnect the peripheral.
     */
    public abstract void disconnect();

    /**
     * Returns advertisement data of this peripheral.
     * @return the advertisement data
     */
    public abstract byte[] getAdvertisementData();

    /**
     * Answering to notification received from a peripheral it passes the data to {@link MeshBluetoothAdapter}
     * to further process the received packets.
     * @param service the UUID of the service of interest
     * @param characteristic the UUID of the characteristic of interest
     * @param data the raw data
     */
    public void updateData(UUID service, UUID characteristic, byte[] data) {
        Logger.d(TAG, "updateData: for service " + service + ", characteristic " + characteristic + ", data: " + Arrays.toString(data));

        // we can forward the packets to the MeshBluetoothAdapter
        getMeshBluetoothAdapter().receivedResponseWithData(gattHandle, data);
    }

    /**
     * Subscribes for notifications for the given characteristic under provided service.
     * @param service the UUID of the corresponding service
     * @param characteristic the UUID of the corresponding characteristic
     * @param callback allows to check if subscription succeeded
     */
    public abstract void subscribe(UUID service, UUID characteristic, ConnectableDeviceSubscriptionCallback callback);

    /**
     * Writes given data to the specified characteristic under provided service.
     * @param service the UUID of the corresponding service
     * @param characteristic the UUID of the corresponding characteristic
     * @param data the data to be written
     * @param callback allows to check if write operation succeeded
     */
    public abstract void writeData(UUID service, UUID characteristic, byte[] data, ConnectableDeviceWriteCallback callback);

    /**
     * Checks if the peripheral supports a given service
     * @param service the UUID of the service of interest
     * @return true if the peripheral announces the given service, false otherwise
     */
    public abstract boolean hasService(UUID service);

    /**
     * Returns data associated with the given service.
     * @param service the UUID of the service from which data is requested
     * @return the appropriate data (if found), null otherwise
     */
    public abstract byte[] getServiceData(UUID service);

    /**
     * Returns the peripheral name.
     * @return The peripheral name.
     */
    public abstract String getName();

    /**
     * Returns GATT handle of the peripheral
     * @return the GATT handle
     */
    public int getGattHandle() {
        return gattHandle;
    }


    /**
     * Returns a universally unique identifier (as array of bytes), which
     * can be used to distinguish this {@link ConnectableDevice}.
     * @return The device-specific UUID or null if not available
     */
    public byte[] getUUID() {
        byte[] serviceData = getServiceData(ProvisionerConnection.MESH_UNPROVISIONED_SERVICE);

        // The UUID is the first 16 bytes of the unprovisioned-service data. For 18 bytes, bytes 0
        // to 15 are copied and the last 2 are dropped. Missing or shorter data gives null.
        if (null != serviceData && serviceData.length >= 16) {
            byte[] uuid = new byte[16];
            System.arraycopy(serviceData, 0, uuid, 0, 16);
            return uuid;
        } else {
            return null;
        }
    }


    public void addConnectionListener(ConnectionListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice, and one removal drops
        // only one copy.
        this.connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        this.connectionListeners.remove(listener);
    }

    MeshBluetoothAdapter getMeshBluetoothAdapter() {
        return meshBluetoothAdapter;
    }

    /**
     * Checks whether the device is currently connected
     * @return true if the device is connected, false otherwise
     */
    public boolean isConnected() {
        return connected;
    }
}
