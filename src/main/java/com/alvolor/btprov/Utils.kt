/*
 * Derives a short display name from a MAC address string.
 */
package com.alvolor.btprov

object Utils {

    fun getShortNameFromMacAddress(macAddress: String): String {
        // Only a 17-character colon form is shortened, e.g. "AA:BB:CC:DD:EE:FF" from index 12
        // gives "EE:FF"; any other length is returned unchanged.
        return if (macAddress.length == 17) macAddress.substring(12) else macAddress
    }

}
