/*
 * Declares a device: its network profile, status, type, remote info such as battery level and
 * friend association, mesh node identifiers, MAC address, editable name and relay mode. It also
 * declares save and delete, and listeners that are told of remote info updates, status changes,
 * saves and deletes.
 */
package com.alvolor.btprov.service

const val DEVICE_BATTERY_LEVEL_FIXED_POWER_SUPPLY = 0x65
const val DEVICE_BATTERY_LEVEL_LOW = 0x66
const val DEVICE_BATTERY_LEVEL_GOOD = 0x67
const val DEVICE_BATTERY_LEVEL_LOW_CHARGING = 0x68
const val DEVICE_BATTERY_LEVEL_GOOD_CHARGING = 0x69

interface Device {
    interface RemoteInfo {
        var batteryLevel: Int?
        var friendAssociated: Boolean?
        var friendDeviceName: String?
    }

    interface Listener {
        fun onRemoteInfoUpdated(device: Device)
        fun onStatusChanged(device: Device)
        fun onSave(device: Device)
        fun onDelete(device: Device)
    }

    val profile: DeviceNetworkProfile

    var status: DeviceStatus
    var dirty: Boolean
    var locked: Boolean

    val typeInfo: DeviceTypeInfo
    val remoteInfo: RemoteInfo
    /**
     * nodeUUID and nodeAddress are nullable and can be reassigned, while macAddress can only be
     * read through this interface.
     */
    var nodeUUID: ByteArray?
    var nodeAddress: Int?
    val macAddress: String
    var bleForeignId: String?
    val isMeshDevice: Boolean

    var name: String
    var relayMode: Boolean

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    fun save()
    fun delete()
}
