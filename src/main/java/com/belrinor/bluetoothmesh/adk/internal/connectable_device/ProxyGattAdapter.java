/*
 * Maps Android GATT connection handles to native mesh proxy sessions and reports each request's
 * result to the caller's callback. connectToProxy adds a ProxyGattConnection to proxyConnections
 * and asks the native proxy to connect. A success report stores the native proxyHandle, then
 * handleConnectResult settles whichever connect or disconnect callback is still pending on that
 * entry. disconnectProxy closes the session by that proxyHandle, and allowAddress and denyAddress
 * park their callback by proxyHandle until proxyGattCallbackNative routes the native result back.
 * Native calls are posted to the main looper, and allow and deny only work once a proxyHandle has
 * been stored.
 */
package com.belrinor.bluetoothmesh.adk.internal.connectable_device;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Proxy;
import com.belrinor.bluetoothmesh.adk_low.ProxyGattCallbackNative;
import com.belrinor.bluetoothmesh.adk_low.callback.ProxyConnectCallback;

import java.util.concurrent.ConcurrentHashMap;

public class ProxyGattAdapter {
    private static final String TAG = ProxyGattAdapter.class.getSimpleName();
    /**
     * Eager singleton, so every caller shares the same connection and callback maps.
     */
    private static ProxyGattAdapter proxyGattAdapter = new ProxyGattAdapter();

    public static ProxyGattAdapter getInstance() {
        return proxyGattAdapter;
    }

    /**
     * State for one GATT handle. proxyHandle stays 0 until the native connect reports success.
     * Each callback field is cleared once it has fired, so it fires at most once.
     */
    public class ProxyGattConnection {
        long proxyHandle;
        ProxyGattAdapterConnectionCallback proxyGattAdapterConnectionCallback;
        ProxyGattAdapterDisconnectCallback proxyGattAdapterDisconnectCallback;
        boolean connected;
    }

    public interface ProxyGattCallback {
        void success();

        void failure(ErrorType error);
    }

    public interface ProxyGattAdapterConnectionCallback {
        void success();

        void failure(ErrorType error);
    }

    public interface ProxyGattAdapterDisconnectCallback {
        void success();

        void failure(ErrorType error);
    }

    /**
     * Keyed by gattHandle. An entry exists from the start of a connect attempt until a failure or
     * a disconnected report removes it, so its presence does not mean the link is up.
     */
    private final ConcurrentHashMap<Integer, ProxyGattConnection> proxyConnections = new ConcurrentHashMap<>();
    /**
     * Keyed by proxyHandle, so only one allow or deny request per proxy can be pending. A second
     * request replaces the first, whose callback is then never called.
     */
    private final ConcurrentHashMap<Long, ProxyGattCallback> proxyGattCallbacks = new ConcurrentHashMap<>();

    /**
     * Runs on the main looper, so every native proxy call here, and any failure reported from its
     * ApiException, happens on the main thread.
     */
    private Handler userHandler = new Handler(Looper.getMainLooper());

    public Proxy getProxy() {
        return BluetoothMeshImpl.getInstance().getMesh().getProxy();
    }

    /**
     * The entry is created inside the posted runnable, so isProxyConnected stays false until it
     * runs. A second connect for the same gattHandle replaces the entry, and later results are
     * then settled against the newer entry's callbacks.
     */
    public void connectToProxy(final int gattHandle, final ProxyGattAdapterConnectionCallback callback) {
        userHandler.post(new Runnable() {
            @Override
            public void run() {
                final ProxyGattConnection proxyGattConnection = new ProxyGattConnection();
                proxyGattConnection.proxyGattAdapterConnectionCallback = callback;
                // The entry goes in before the native connect, so handleConnectResult finds it
                // even if the success report arrives at once.
                proxyConnections.put(gattHandle, proxyGattConnection);
                getProxy().mesh_proxy_gatt_connect(gattHandle, new ProxyConnectCallback() {
                    @Override
                    public void success(long proxyHandle, boolean connected) {
                        Logger.d(TAG, "ProxyConnectCallback proxyHandler=" + proxyHandle + " connected=" + connected);
                        // proxyHandle must be set before handleConnectResult, because close,
                        // allow and deny later read it from this object.
                        proxyGattConnection.proxyHandle = proxyHandle;
                        handleConnectResult(connected, gattHandle);
                    }

                    @Override
                    public void failure(int result) {
                        Logger.d(TAG, "ProxyConnectCallback failure");
                        // Removing the entry makes isProxyConnected false and makes later allow,
                        // deny and disconnect calls for this gattHandle find nothing.
                        proxyConnections.remove(gattHandle);
                        callback.failure(new ErrorType(result));
                    }
                });
            }
        });
    }

    /**
     * With no entry for gattHandle, this reports success at once. Otherwise the close is
     * requested, and a later connected=false report settles the disconnect callback through
     * handleConnectResult.
     */
    public void disconnectProxy(final int gattHandle, final ProxyGattAdapterDisconnectCallback callback) {
        Logger.d(TAG, "disconnectProxy:gattHandle=" + gattHandle);
        userHandler.post(new Runnable() {
            @Override
            public void run() {
                ProxyGattConnection proxyGattConnection = proxyConnections.get(gattHandle);
                if (proxyGattConnection != null) {
                    proxyGattConnection.proxyGattAdapterDisconnectCallback = callback;
                    try {
                        getProxy().mesh_proxy_gatt_close(proxyGattConnection.proxyHandle);
                    } catch (ApiException e) {
                        // Only a thrown ApiException is reported here; a close that is accepted
                        // reports nothing until the native side answers.
                        callback.failure(new ErrorType(e));
                    }
                } else {
                    callback.success();
                }
            }
        });
    }


    /**
     * A connect callback takes precedence over a disconnect callback. With connected=true and a
     * connect pending, the connect succeeds; with only a disconnect pending, the close has failed.
     * With connected=false, the entry is removed, and then a pending disconnect succeeds or a
     * pending connect fails.
     */
    private void handleConnectResult(boolean connected, int gattHandle) {
        Logger.d(TAG, "handleConnected connected=" + connected + " gattHandle=" + gattHandle);
        // Locks the map object so two reports for the same gattHandle cannot both see and fire the
        // same callback.
        synchronized (proxyConnections) {
            ProxyGattConnection proxyGattConnection = proxyConnections.get(gattHandle);
            if (proxyGattConnection == null) {
                // No entry means an earlier failure or disconnected report already removed it, so
                // there is no one left to notify.
                return;
            }

            if (connected) {
                if (proxyGattConnection.proxyGattAdapterConnectionCallback != null) {
                    proxyGattConnection.proxyGattAdapterConnectionCallback.success();
                    proxyGattConnection.proxyGattAdapterConnectionCallback = null;
                } else if(proxyGattConnection.proxyGattAdapterDisconnectCallback != null) {
                    proxyGattConnection.proxyGattAdapterDisconnectCallback.failure(new ErrorType(ErrorType.TYPE.COULD_NOT_CLOSE_PROXY_CONNECTION));
                    proxyGattConnection.proxyGattAdapterDisconnectCallback = null;
                }
            } else {
                proxyConnections.remove(gattHandle);
                if (proxyGattConnection.proxyGattAdapterDisconnectCallback != null) {
                    proxyGattConnection.proxyGattAdapterDisconnectCallback.success();
                    proxyGattConnection.proxyGattAdapterDisconnectCallback = null;
                } else if (proxyGattConnection.proxyGattAdapterConnectionCallback != null) {
                    proxyGattConnection.proxyGattAdapterConnectionCallback.failure(new ErrorType(ErrorType.TYPE.COULD_NOT_OPEN_PROXY_CONNECTION));
                    proxyGattConnection.proxyGattAdapterConnectionCallback = null;
                }
            }
        }
    }

    public boolean isProxyConnected(int gattHandle) {
        // Checks presence only, so a connect that is still pending also counts.
        return proxyConnections.containsKey(gattHandle);
    }

    /**
     * With no entry for gattHandle, this returns without ever calling proxyGattCallback. If the
     * connect has not reported yet, the request is sent with proxyHandle 0. The result arrives
     * through allow_cb.
     */
    public void allowAddress(final int address, final int network, int gattHandle, final ProxyGattCallback proxyGattCallback) {
        // The lookup runs on the caller's thread, not inside the posted runnable.
        final ProxyGattConnection proxyGattConnection = proxyConnections.get(gattHandle);
        if(proxyGattConnection == null) {
            return;
        }
        // The callback is stored before the request is posted, so it is already in place when
        // allow_cb arrives.
        proxyGattCallbacks.put(proxyGattConnection.proxyHandle, proxyGattCallback);
        userHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getProxy().mesh_proxy_gatt_allow(proxyGattConnection.proxyHandle, address, network);
                } catch (ApiException e) {
                    proxyGattCallback.failure(new ErrorType(e));
                }
            }
        });
    }

    /**
     * Works like allowAddress, with the same early return for an unknown gattHandle, but sends a
     * deny request whose result comes through deny_cb.
     */
    public void denyAddress(final int address, final int network, int gattHandle, final ProxyGattCallback proxyGattCallback) {
        final ProxyGattConnection proxyGattConnection = proxyConnections.get(gattHandle);
        if(proxyGattConnection == null) {
            return;
        }
        proxyGattCallbacks.put(proxyGattConnection.proxyHandle, proxyGattCallback);
        userHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getProxy().mesh_proxy_gatt_deny(proxyGattConnection.proxyHandle, address, network);
                } catch (ApiException e) {
                    proxyGattCallback.failure(new ErrorType(e));
                }
            }
        });
    }


    /**
     * Routes native allow and deny results by proxyHandle. A result of 0 means success. remove()
     * makes each callback fire at most once, and handles with no pending callback are ignored.
     */
    private ProxyGattCallbackNative proxyGattCallbackNative = new ProxyGattCallbackNative(new com.belrinor.bluetoothmesh.adk_low.ProxyGattCallback() {
        @Override
        public void allow_cb(long proxyHandle, int result) {
            ProxyGattCallback proxyGattCallback = proxyGattCallbacks.remove(proxyHandle);
            if (proxyGattCallback != null) {
                if (result == 0) {
                    proxyGattCallback.success();
                } else {
                    proxyGattCallback.failure(new ErrorType(result));
                }
            }
        }

        @Override
        public void deny_cb(long proxyHandle, int result) {
            ProxyGattCallback proxyGattCallback = proxyGattCallbacks.remove(proxyHandle);
            if (proxyGattCallback != null) {
                if (result == 0) {
                    proxyGattCallback.success();
                } else {
                    proxyGattCallback.failure(new ErrorType(result));
                }
            }
        }
    });
}
