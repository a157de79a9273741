/*
 * Receives status results for proxy allow and deny filter requests.
 */
package com.belrinor.bluetoothmesh.adk_low;

public interface ProxyGattCallback {
    void allow_cb(long gatt, int status);
    void deny_cb(long gatt, int status);
}
