/*
 * Holds one process-wide ConfigurationServerCallback and forwards heartbeat events to it.
 */
package com.belrinor.bluetoothmesh.adk_low;

class ConfigurationServerCallbackNative {

    private static ConfigurationServerCallback callback;

    ConfigurationServerCallbackNative(ConfigurationServerCallback callback) {
        // this.callback writes the static field, so the callback from the newest instance wins.
        this.callback = callback;
    }

    static void config_server_hb_cb(int src, int dst, int periodLog) {
        // Throws RuntimeException if no callback was ever registered, instead of a
        // NullPointerException from the next line.
        checkCallback();
        callback.config_server_hb_cb(src, dst, periodLog);
    }

    private static void checkCallback() {
        if (callback == null) throw new RuntimeException("Missing ConfigurationServerCallback");
    }
}
