/*
 * Base for device types that treats two infos as equal when both are DeviceTypeInfo with the same
 * id, and hashes by id to match, so a set keeps one entry per id. By default a type has no
 * capabilities and no dependency.
 */
package com.alvolor.btprov.service

abstract class DeviceTypeInfoBase : DeviceTypeInfo {
    override fun equals(other: Any?): Boolean =
        this === other ||
        other != null &&
        other is DeviceTypeInfo &&
        this.id == other.id

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override val sensorCapabilities get() = setOf<String>()
    override val actuatorCapabilities get() = setOf<String>()

    /**
     * Follows dependantDevice links until null and adds each type: for A depending on B, with B
     * depending on nothing, it returns {A, B}; with no dependency it returns only this.
     */
    override fun withDependencies(): Set<DeviceTypeInfo> {
        val result = mutableSetOf<DeviceTypeInfo>(this)
        var dependantDevice = this.dependantDevice
        while (dependantDevice != null) {
            result.add(dependantDevice)
            dependantDevice = dependantDevice.dependantDevice
        }
        return result
    }

    override val dependantDevice: DeviceTypeInfo?
        get() = null
}
