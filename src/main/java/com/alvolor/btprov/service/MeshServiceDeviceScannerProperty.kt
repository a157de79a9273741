/*
 * Exposes the service's mDeviceScanner field as a bound mutable property reference, reading and
 * writing it on the MeshService receiver.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.DeviceScanner

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class MeshServiceDeviceScannerProperty(service: MeshService) : MutablePropertyReference0Impl(service, MeshService::class.java, "mDeviceScanner", "getMDeviceScanner()Lcom/alvolor/btprov/service/internal/DeviceScanner;", 0) {
    override fun get(): Any? {
        return (receiver as MeshService).mDeviceScanner
    }

    /**
     * A value that is not a DeviceScanner throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as MeshService).mDeviceScanner = value as DeviceScanner
    }
}
