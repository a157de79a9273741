/*
 * Wraps one connectable device so that a single listener hears the outcome of a connect or
 * disconnect request. All results are posted to the main looper, and a request for a state the
 * device is already in is answered without touching the device. The shared connection listener is
 * registered on each request and removed once a disconnect or error is reported, and only the most
 * recently set listener is notified.
 */
package com.belrinor.bluetoothmesh.adk.internal.connectable_device;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;

public class DeviceConnectionHandler {

    /**
     * Every callback and posted request goes through this main-looper handler, so listener methods
     * always run on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private DeviceConnectionHandlerListener deviceConnectionHandlerListener;
    private ConnectableDevice connectableDevice;
    /**
     * One shared instance is kept so that the add and remove calls on the device pair up.
     */
    private ConnectableDevice.ConnectionListener connectionListener = new ConnectableDevice.ConnectionListener() {
        @Override
        public void onConnected() {
            handleResult(true, null);
        }

        @Override
        public void onError(ErrorType error) {
            handleResult(false, error);
        }

        @Override
        public void onDisconnected() {
            handleResult(false, null);
        }
    };

    public DeviceConnectionHandler(ConnectableDevice connectableDevice) {
        this.connectableDevice = connectableDevice;
    }

    public void connect(final DeviceConnectionHandlerListener deviceConnectionHandlerListener) {
        if (connectableDevice.isConnected()) {
            // Already connected: the device is not asked to connect, and onConnected is still
            // delivered later through the posted handleResult.
            setupListeners(deviceConnectionHandlerListener);
            handleResult(true, null);
        } else {
            // The listener is registered and connect started on the main thread.
            execute(new Runnable() {
                @Override
                public void run() {
                    setupListeners(deviceConnectionHandlerListener);
                    connectableDevice.connect();
                }
            });
        }
    }

    public void disconnect(final DeviceConnectionHandlerListener deviceConnectionHandlerListener) {
        if (!connectableDevice.isConnected()) {
            // Already disconnected: onDisconnected is posted and the listener is unregistered and
            // cleared without calling disconnect.
            setupListeners(deviceConnectionHandlerListener);
            handleResult(false, null);
        } else {
            execute(new Runnable() {
                @Override
                public void run() {
                    setupListeners(deviceConnectionHandlerListener);
                    connectableDevice.disconnect();
                }
            });
        }
    }

    private void setupListeners(DeviceConnectionHandlerListener deviceConnectionHandlerListener) {
        this.deviceConnectionHandlerListener = deviceConnectionHandlerListener;
        this.connectableDevice.addConnectionListener(connectionListener);
    }

    private void handleResult(final boolean connected, final ErrorType error) {
        execute(new Runnable() {
            @Override
            public void run() {
                // A result arriving after the listener was cleared is dropped.
                if (deviceConnectionHandlerListener != null) {
                    if (error != null) {
                        connectableDevice.removeConnectionListener(connectionListener);
                        deviceConnectionHandlerListener.onError(error);
                        deviceConnectionHandlerListener = null;
                    } else {
                        // After a successful connect the listener stays registered, so a later
                        // disconnect or error from the device is still reported.
                        if (connected) {
                            deviceConnectionHandlerListener.onConnected();
                        } else {
                            connectableDevice.removeConnectionListener(connectionListener);
                            deviceConnectionHandlerListener.onDisconnected();
                            deviceConnectionHandlerListener = null;
                        }
                    }
                }
            }
        });
    }

    private void execute(Runnable runnable) {
        // The runnable is posted even when the caller is already on the main thread, so results
        // never arrive synchronously.
        uiHandler.post(runnable);
    }

    public interface DeviceConnectionHandlerListener {
        void onConnected();

        void onError(ErrorType error);

        void onDisconnected();
    }

}
