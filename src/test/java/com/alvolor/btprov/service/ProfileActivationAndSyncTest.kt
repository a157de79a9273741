/*
 * Runs the app with no navigation page against a box and follows the service loop's sync of the
 * profile package by version number. A newer box package is stored and activates a profile waiting
 * for its connectivity check. An older box version is overwritten by an upload of the local
 * package. A newer box package for an active profile replaces the local one and stops the service
 * for a restart. Wrong basic-auth credentials keep the profile waiting until the saved password is
 * right. packageOf builds the package JSON that these tests seed the box with.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.BoxAppTestSupport.boxProfile
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.startApp
import com.alvolor.btprov.BoxAppTestSupport.startBox
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A box profile's connectivity check, activation and configuration version sync, run by the
 * service loop against the box over HTTP.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileActivationAndSyncTest {
    /**
     * A getter, so every use fetches the current ProfileManager instance.
     */
    private val profiles get() = ProfileManager.getInstance()

    /** A profile package as the app writes it: the given version and one device. */
    private fun packageOf(version: Long, macAddress: String, name: String) =
        """{"version":$version,"devices":[{"macAddress":"$macAddress","typeId":133,"isMeshDevice":true,
            |"nodeAddress":7,"name":"$name","status":"Ok","relayMode":true}]}""".trimMargin().toByteArray()

    @Test
    fun connectivityCheckStoresTheNewerBoxPackageAndActivatesTheProfile() {
        val box = startBox()
        // The box holds version 3, while the profile starts out PendingConnectivityCheck.
        box.setConfig(3, packageOf(3, "00:0B:57:00:00:07", "Hall repeater"))
        val profile = boxProfile(box, DeviceNetworkProfile.Status.PendingConnectivityCheck)
        startApp(box, null).use {
            waitUntil("the profile is active") { profile.status == DeviceNetworkProfile.Status.Active }
            assertEquals(3L, profile.version)
            // The package wrote the MAC in upper case, yet this lookup in lower case still finds
            // the device.
            val device = profile.findDeviceByMACAddress("00:0b:57:00:00:07")!!
            assertEquals("Hall repeater", device.name)
            assertEquals(DeviceStatus.Ok, device.status)
        }
    }

    @Test
    fun olderBoxVersionIsOverwrittenWithTheLocalPackage() {
        val box = startBox()
        val profile = boxProfile(box)
        meshDevice(profile, "00:0B:57:00:00:08", DEVICE_TYPE_ID_CONNECT_REPEATER, "Stairs")
        meshDevice(profile, "00:0B:57:00:00:09", DEVICE_TYPE_ID_CONNECT_PAGER, "12")
        // After the two devices are added the profile is at version 2, which is the version the
        // box must reach through the upload.
        assertEquals(2L, profile.version)
        startApp(box, null).use {
            waitUntil("the package is uploaded") { box.configVersion() == 2L }
            // What the box got is a package the app can read back.
            val other = profiles.createProfile("Other", box.httpAddress())
            assertTrue(profiles.storeProfilePackage(other, box.config()))
            assertEquals(2L, other.version)
            assertEquals(setOf("Stairs", "12"), other.devices.map { it.name }.toSet())
            // A package without a device list is refused and leaves the devices as they were.
            assertFalse(profiles.storeProfilePackage(other, "{\"version\":9}".toByteArray()))
            assertEquals(setOf("Stairs", "12"), other.devices.map { it.name }.toSet())
        }
    }

    @Test
    fun newerBoxVersionReplacesTheActivePackageAndStopsTheServiceForARestart() {
        val box = startBox()
        val profile = boxProfile(box)
        meshDevice(profile, "00:0B:57:00:00:08", DEVICE_TYPE_ID_CONNECT_REPEATER, "Stairs")
        // The box is at version 5 with a device list that does not contain the local "Stairs".
        box.setConfig(5, packageOf(5, "00:0B:57:00:00:07", "Hall repeater"))
        var restartReason: String? = null
        // The listener is added after the app starts, and the stop and the restart announcement
        // are awaited separately.
        startApp(box, null).use { running ->
            running.service.addListener(object : DefaultMeshServiceListener() {
                override fun onRestartRequired(reason: String) {
                    restartReason = reason
                }
            })
            waitUntil("the service stops for a restart") { shadowOf(running.service).isStoppedBySelf }
            assertEquals(5L, profile.version)
            // The box package replaced the local one wholesale, so "Stairs" is gone.
            assertEquals(listOf("Hall repeater"), profile.devices.map { it.name })
            waitUntil("the restart is announced") { restartReason != null }
            // The box keeps version 5; the app uploaded nothing back.
            assertEquals(5L, box.configVersion())
        }
    }

    @Test
    fun failedBasicAuthKeepsTheProfileUncheckedUntilTheCredentialsAreRight() {
        // This box accepts only the user "admin" with the password "secret".
        val box = startBox("admin", "secret")
        val profile = boxProfile(box, DeviceNetworkProfile.Status.PendingConnectivityCheck)
        profile.username = "admin"
        profile.password = "wrong"
        profile.save()
        startApp(box, null).use { running ->
            val messages = running.service.appMessagesManager.messages
            // The failure arrives as a Medium message mentioning "Bad credentials", and the
            // profile stays PendingConnectivityCheck.
            waitUntil("the failure is reported") { messages.any { it.text.contains("Bad credentials") } }
            assertEquals(DeviceNetworkProfile.Status.PendingConnectivityCheck, profile.status)
            assertEquals(AppMessage.Severity.Medium, messages.first { it.text.contains("Bad credentials") }.severity)

            // The running loop picks up the saved password without a restart and then activates
            // the profile.
            profile.password = "secret"
            profile.save()
            waitUntil("the profile is active") { profile.status == DeviceNetworkProfile.Status.Active }
        }
    }
}
