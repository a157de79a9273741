/*
 * Immutable holder of mesh device properties, where beaconType, isProxy and nwkMaxHops default to
 * null.
 */
package com.alvolor.btprov.service

data class MeshDeviceProperties(
    val beaconType: Int? = null,
    val isProxy: Boolean? = null,
    val isRelay: Boolean = false,
    val configurableRoles: Set<ConfigurableRole>? = emptySet(),
    val isLPN: Boolean = false,
    val hasBattery: Boolean = true,
    val nwkMaxHops: Int? = null,
) {
    /**
     * Values for configurableRoles, which can be null as well as its empty default set.
     */
    enum class ConfigurableRole {
        Relay,
        Proxy,
        Friend,
    }
}
