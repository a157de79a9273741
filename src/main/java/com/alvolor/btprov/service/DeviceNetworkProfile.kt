/*
 * Declares a network profile with identity, version, address, lifecycle status and credentials; it
 * holds a read-only set of devices, finds and creates them by MAC address, and saves or deletes
 * itself.
 */
package com.alvolor.btprov.service

interface DeviceNetworkProfile {
    enum class Status {
        Active,
        PendingConnectivityCheck,
        PendingActivation,
        PendingDeactivation,
        Inactive,
        PendingRemoval
    }

    val id: String
    var name: String
    var version: Long
    var address: String
    var status: Status

    var username: String
    var password: String
    val devices: Set<Device>

    fun findDeviceByMACAddress(macAddress: String): Device?
    fun createDevice(macAddress: String, typeId: Int, isMeshDevice: Boolean, name: String): Device

    fun save()
    fun delete()
}
