/*
 * Device kinds: the repository keeps MESH entries, and UNKNOWN marks unmatched ids.
 */
package com.alvolor.btprov.service

enum class DeviceVariant {
    UNKNOWN,
    MESH,
    BLE,
}
