package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

/**
 * Routes native allow and deny results to a single static handler.
 */
public class ProxyGattCallbackNative {
    private static ProxyGattCallback proxyGattCallback;

    /**
     * Creates {@link ProxyGattCallbackNative} instance and sets the handler used for
     * native callback calls.
     *
     * @param proxyCallback handler for {@link Proxy} callback events
     */
    public ProxyGattCallbackNative(ProxyGattCallback proxyCallback) {
        // The handler is stored in a static field, so the most recently constructed instance
        // replaces it for every event.
        proxyGattCallback = proxyCallback;
    }

    static void allow_cb(long gatt, int status) {
        // Checked before logging. With no handler set, the event ends in a RuntimeException rather
        // than being dropped.
        checkCallback();
        Log.d(Mesh.TAG, "allow_cb: gatt=" + gatt + " status=" + status);
        proxyGattCallback.allow_cb(gatt, status);
    }

    static void deny_cb(long gatt, int status) {
        checkCallback();
        Log.d(Mesh.TAG, "deny_cb: gatt=" + gatt + " status=" + status);
        proxyGattCallback.deny_cb(gatt, status);
    }

    private static void checkCallback() {
        if (proxyGattCallback == null) {
            throw new RuntimeException("Missing ProxyGattCallback");
        }
    }
}
