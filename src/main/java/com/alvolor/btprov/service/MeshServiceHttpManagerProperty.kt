/*
 * Exposes the service's mHTTPManager field as a bound mutable property reference that reads and
 * replaces it on the MeshService receiver.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.HTTPManager

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class MeshServiceHttpManagerProperty(service: MeshService) : MutablePropertyReference0Impl(service, MeshService::class.java, "mHTTPManager", "getMHTTPManager()Lcom/alvolor/btprov/service/internal/HTTPManager;", 0) {
    override fun get(): Any? {
        return (receiver as MeshService).mHTTPManager
    }

    /**
     * A value that is not an HTTPManager throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as MeshService).mHTTPManager = value as HTTPManager
    }
}
