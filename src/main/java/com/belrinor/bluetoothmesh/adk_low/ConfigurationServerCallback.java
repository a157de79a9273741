package com.belrinor.bluetoothmesh.adk_low;

/**
 * Receives the heartbeats the local configuration server accepts, through
 * ConfigurationServerCallbackNative.
 */
public interface ConfigurationServerCallback {

    void config_server_hb_cb(int src, int dst, int periodLog);
}
