package com.belrinor.bluetoothmesh.adk.connectable_device;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.DeviceAdapter;
import com.belrinor.bluetoothmesh.adk.internal.connectable_device.DeviceConnectionHandler;
import com.belrinor.bluetoothmesh.adk.internal.connectable_device.ProxyGattAdapter;
import com.belrinor.bluetoothmesh.adk.internal.proxy_control.ProxyPacketsControl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;

import java.util.UUID;

/**
 * Performs operations related with connecting to and disconnecting from the proxy node of a specific {@link ConnectableDevice}.
 */
public class ProxyConnection {
    private static final String TAG = ProxyConnection.class.getSimpleName();

    // GATT
    public static final UUID MESH_PROXY_SERVICE = UUID.fromString("00001828-0000-1000-8000-00805f9b34fb");
    /** The UUID of proxy service characteristic where packets are sent to the peripheral. */
    public static final UUID MESH_PROXY_DATA_IN = UUID.fromString("00002add-0000-1000-8000-00805f9b34fb");
    /** The UUID of proxy service characteristic where packets are received from the peripheral. */
    public static final UUID MESH_PROXY_DATA_OUT = UUID.fromString("00002ade-0000-1000-8000-00805f9b34fb");

    /**
     * Guarded by this object's monitor, because isConnected may be called from any thread.
     */
    private boolean connected;

    private ConnectableDevice connectableDevice;
    private DeviceConnectionHandler deviceConnectionHandler;
    private ConnectionCallback connectionCallback;
    private DisconnectionCallback disconnectionCallback;
    private SecureNetworkBeaconCallback secureNetworkBeaconCallback;
    /**
     * Every request and result step is posted here, main looper by default, so the fields below
     * change on one thread.
     */
    private Handler userThread;

    /**
     * The operation whose callback handleResult will answer; it is reset to NONE after every
     * result.
     */
    private RequestedAction requestedAction;
    private ProxyGattAdapter proxyGattAdapter;
    private final BluetoothMeshImpl bluetoothMesh;

    ProxyPacketsControl proxyPacketsControl;

    /**
     * Returns the {@link ConnectableDevice} which this {@link ProxyConnection} tries to establish a {@link ProxyConnection} with (or has already established such a connection).
     * @return The {@link ConnectableDevice} instance
     */
    public ConnectableDevice getConnectableDevice() {
        return connectableDevice;
    }

    /**
     * Creates a new {@link ProxyConnection} instance for the specified {@link ConnectableDevice}.
     * @param device The {@link ConnectableDevice} which will be used in order to establish a {@link ProxyConnection}
     */
    public ProxyConnection(ConnectableDevice device) {
        this.connected = false;
        this.userThread = new Handler(Looper.getMainLooper());
        this.requestedAction = RequestedAction.NONE;
        this.proxyGattAdapter = ProxyGattAdapter.getInstance();
        this.connectableDevice = device;

        this.bluetoothMesh = BluetoothMeshImpl.getInstance();
        this.deviceConnectionHandler = new DeviceConnectionHandler(device);
        this.proxyPacketsControl = new ProxyPacketsControl(this);
    }

    /**
     * Returns true if this {@link ProxyConnection} is currently established, false otherwise.
     * @return true if connected, false otherwise
     */
    public boolean isConnected() {
        synchronized (this) {
            return connected;
        }
    }

    /**
     * Allows to connect to a proxy node of the {@link ConnectableDevice} associated with this {@link ProxyConnection}.
     * @param connectionCallback Examining the result of this operation
     */
    public void connectToProxy(final ConnectionCallback connectionCallback) {
        Logger.d(TAG, "connectToProxy");
        this.execute(new Runnable() {
            @Override
            public void run() {
                // Only a second CONNECT is rejected; the callback gets the error and the state
                // stays as it was.
                if (requestedAction == RequestedAction.CONNECT) {
                    connectionCallback.error(connectableDevice, new ErrorType(ErrorType.TYPE.OPERATION_ALREADY_PENDING));
                    return;
                }

                // Checked before any state changes, so a rejection leaves requestedAction and the
                // stored callback untouched.
                if (!bluetoothMesh.openingConnectionsAllowed()) {
                    connectionCallback.error(connectableDevice, new ErrorType(ErrorType.TYPE.MAX_CONNECTIONS_ACTIVE));
                    return;
                }
                ProxyConnection.this.connectionCallback = connectionCallback;
                requestedAction = RequestedAction.CONNECT;

                // The GATT link is opened only when missing; an existing one goes straight to the
                // proxy step.
                if (!connectableDevice.isConnected()) {
                    connectToDevice();
                } else {
                    connectProxy();
                }
            }
        });
    }

    /**
     * Allows to disconnect from a proxy node of the {@link ConnectableDevice} associated with this {@link ProxyConnection}.
     * @param disconnectionCallback Examining the result of this operation
     */
    public void disconnect(final DisconnectionCallback disconnectionCallback) {
        this.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "disconnect proxy");
                if (requestedAction == RequestedAction.DISCONNECT) {
                    disconnectionCallback.error(connectableDevice, new ErrorType(ErrorType.TYPE.OPERATION_ALREADY_PENDING));
                    return;
                }
                ProxyConnection.this.disconnectionCallback = disconnectionCallback;
                requestedAction = RequestedAction.DISCONNECT;

                disconnectProxy();
            }
        });
    }

    /**
     * Sets {@link SecureNetworkBeaconCallback} that will receive Secure Network Beacons from the {@link ProxyConnection}.
     * To stop observing particular {@link ProxyConnection} just set this field to null.
     * If this {@link ProxyConnection} is currently connected, then it must be disconnected before starting
     * this operation. Otherwise it won't have any effect until the next time connection is established.
     * Operation won't have any effect on multiple observers. Only the last set value will be actually used.
     * @param secureNetworkBeaconCallback Callback that allows to perform action on received Secure Network Beacons
     */
    public void observeSecureNetworkBeacon(SecureNetworkBeaconCallback secureNetworkBeaconCallback) {
        // Takes effect only when a later connection succeeds, which is when it is registered.
        this.secureNetworkBeaconCallback = secureNetworkBeaconCallback;
    }

    private void registerSecureNetworkBeaconCallback() {
        // With no callback nothing is registered; unregistering always runs on disconnect.
        if (secureNetworkBeaconCallback != null) {
            getDeviceAdapter().addSecureNetworkBeaconCallback(this, secureNetworkBeaconCallback);
        }
    }

    private void unregisterSecureNetworkBeaconCallback() {
        getDeviceAdapter().removeSecureNetworkBeaconCallback(this);
    }

    private DeviceAdapter getDeviceAdapter() {
        return DeviceAdapter.getInstance();
    }

    /**
     * These package-private setters replace the collaborators chosen in the constructor.
     */
    void setUserThread(Handler userThread) {
        this.userThread = userThread;
    }

    void setProxyGattAdapter(ProxyGattAdapter proxyGattAdapter) {
        this.proxyGattAdapter = proxyGattAdapter;
    }

    void setDeviceConnectionHandler(DeviceConnectionHandler deviceConnectionHandler) {
        this.deviceConnectionHandler = deviceConnectionHandler;
    }

    private void connectToDevice() {
        deviceConnectionHandler.connect(new DeviceConnectionHandler.DeviceConnectionHandlerListener() {
            @Override
            public void onConnected() {
                connectProxy();
            }
            @Override
            public void onDisconnected() {
            }
            @Override
            public void onError(final ErrorType errorType) {
                // handleResult reports the error to the connect callback and sets requestedAction
                // to NONE. The disconnectProxy that follows therefore reports nothing to any
                // callback.
                handleResult(errorType);
                if (errorType != null) {
                    disconnectProxy();
                }
            }
        });
    }

    private void connectProxy() {
        // Always posted, even from the user thread, so it runs after the current task.
        this.execute(new Runnable() {
            @Override
            public void run() {
                proxyGattAdapter.connectToProxy(connectableDevice.getGattHandle(), new ProxyGattAdapter.ProxyGattAdapterConnectionCallback() {
                    @Override
                    public void success() {
                        Logger.d(TAG, "connectToProxy success");
                        // Registered as active before connected is set and before the caller is
                        // told of success.
                        bluetoothMesh.addActiveMeshConnection(ProxyConnection.this);

                        synchronized (ProxyConnection.this) {
                            connected = true;
                        }

                        registerSecureNetworkBeaconCallback();

                        handleResult(null);
                    }
                    @Override
                    public void failure(ErrorType errorType) {
                        Logger.e(TAG, "connectToProxy failure: " + errorType);
                        // A failed proxy step also drops the GATT link it may have opened.
                        connectableDevice.disconnect();
                        handleResult(errorType);
                    }
                });
            }
        });
    }

    private void disconnectProxy() {
        this.execute(new Runnable() {
            @Override
            public void run() {
                // Without an established proxy there is nothing to close at proxy level. Local
                // state is cleared and the device link is dropped directly.
                if (isConnected()) {
                    proxyGattAdapter.disconnectProxy(connectableDevice.getGattHandle(), new ProxyGattAdapter.ProxyGattAdapterDisconnectCallback() {
                        @Override
                        public void success() {
                            Logger.d(TAG, "disconnectProxy success");
                            // The active entry is removed before connected is cleared and before
                            // the callback runs.
                            bluetoothMesh.removeActiveMeshConnection(ProxyConnection.this);

                            synchronized (ProxyConnection.this) {
                                connected = false;
                            }

                            unregisterSecureNetworkBeaconCallback();

                            connectableDevice.disconnect();
                            handleResult(null);
                        }

                        @Override
                        public void failure(ErrorType errorType) {
                            Logger.e(TAG, "disconnectProxy failure: " + errorType);
                            // On failure connected stays true and the connection stays in the
                            // active list.
                            handleResult(errorType);
                        }
                    });
                } else {
                    synchronized (ProxyConnection.this) {
                        connected = false;
                    }

                    unregisterSecureNetworkBeaconCallback();

                    bluetoothMesh.removeActiveMeshConnection(ProxyConnection.this);
                    connectableDevice.disconnect();
                    handleResult(null);
                }
            }
        });
    }

    /**
     * Never runs inline, so callers always get results asynchronously and in the handler's order.
     */
    private void execute(final Runnable runnable) {
        userThread.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        });
    }

    private void handleResult(ErrorType errorType) {
        Logger.d(TAG, "handleResult:requestedAction=" + requestedAction + ",connectionCallback=" + connectionCallback + ",errorType=" + errorType);
        // Each callback is answered at most once and then cleared, so a late second result reaches
        // nobody.
        switch (requestedAction) {
            case DISCONNECT:
                if (disconnectionCallback != null) {
                    if (errorType == null) {
                        disconnectionCallback.success(connectableDevice);
                    } else {
                        disconnectionCallback.error(connectableDevice, errorType);
                    }
                    disconnectionCallback = null;
                }
                break;
            case CONNECT:
                if (connectionCallback != null) {
                    if (errorType == null) {
                        // Incoming packets are allowed before the caller hears of success.
                        allowIncomingPackets();
                        connectionCallback.success(connectableDevice);
                    } else {
                        connectionCallback.error(connectableDevice, errorType);
                    }
                    connectionCallback = null;
                }
                break;
            default:
                break;
        }
        // Reset even when no callback was waiting, which lets a new request of either kind start.
        requestedAction = RequestedAction.NONE;
    }

    private void allowIncomingPackets() {
        proxyPacketsControl.allowPacketsSentViaGroups();
        proxyPacketsControl.allowPacketsSentViaProvisioner();
    }

    private enum RequestedAction {
        CONNECT, DISCONNECT, NONE
    }
}
