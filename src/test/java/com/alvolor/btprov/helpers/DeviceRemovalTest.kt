package com.alvolor.btprov.helpers

import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.boxProfile
import com.alvolor.btprov.BoxAppTestSupport.click
import com.alvolor.btprov.BoxAppTestSupport.clickContextMenuEntry
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.latestDialog
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.message
import com.alvolor.btprov.BoxAppTestSupport.startApp
import com.alvolor.btprov.BoxAppTestSupport.startBox
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.NAVIGATION_PAGE_DEVICES_OVERVIEW
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.ProfileManager
import com.alvolor.btprov.service.internal.BluetoothMeshLibrary
import com.alvolor.btprov.stubs.MeshDevicePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Removing a device from its context menu in the devices overview. */
@RunWith(RobolectricTestRunner::class)
class DeviceRemovalTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own box and its own
     * profile from these initialisers.
     */
    private val box = startBox()
    private val profile = boxProfile(box)

    /**
     * Finds the device's row by its name, checks that the dialog text is built from the device's
     * toString, presses the given button, and then idles so the chosen action runs before the
     * caller asserts.
     */
    private fun confirmRemoval(list: RecyclerView, device: Device, button: Int) {
        clickContextMenuEntry(list, device.name, "Remove")
        assertEquals("Remove $device?", latestDialog.message)
        latestDialog.click(button)
        idle(10)
    }

    /**
     * The device counts as gone once the profile's MAC lookup returns null.
     */
    private fun gone(device: Device) = profile.findDeviceByMACAddress(device.macAddress) == null

    @Test
    fun removedDeviceIsDeletedAtTheBoxFactoryResetOverTheMeshAndDropped() {
        // The UUID bytes run from 0x40 to 0x4F (0x40 plus the index 0 to 15), and the same array
        // later looks the node up in the mesh library.
        val uuid = ByteArray(16) { (0x40 + it).toByte() }
        // The peer uses the same MAC address as the profile's device "Hall" created on the next
        // line.
        val peer = MeshDevicePeer(app, "00:0B:57:00:01:02", "RT-BLE-85-0102", uuid)
        val hall = meshDevice(profile, "00:0B:57:00:01:02", DEVICE_TYPE_ID_CONNECT_REPEATER, "Hall")
        startApp(box, NAVIGATION_PAGE_DEVICES_OVERVIEW, adapterOn = true).use { running ->
            // The service loop provisions and configures the device, then registers it at the box.
            waitUntil("the device is set up", peer to -45, timeoutMillis = 20000) { hall.status == DeviceStatus.Ok }
            // After setup the mesh library holds a node for this UUID; the last assert of the test
            // checks that it is gone.
            val node = BluetoothMeshLibrary.instance.findNodeByUUID(uuid)
            assertNotNull(node)

            val list = running.activity!!.get().findViewById<RecyclerView>(R.id.rvDevices)
            confirmRemoval(list, hall, DialogInterface.BUTTON_POSITIVE)
            // Confirming does not drop the device at once; it stays in the profile as
            // PendingRemoval while the box and mesh steps run.
            assertEquals(DeviceStatus.PendingRemoval, hall.status)
            // The peer is passed with a signal of -45 again, as during setup, while the removal
            // proceeds.
            waitUntil("the device is removed", peer to -45, timeoutMillis = 20000) { gone(hall) }
            // The box keeps a record of the device and marks it deleted rather than no longer
            // returning it.
            assertTrue(box.device(hall.macAddress).deleted)
            assertNull(BluetoothMeshLibrary.instance.findNodeByUUID(uuid))
        }
    }

    @Test
    fun forceDropsADeviceTheBoxCannotBeToldAbout() {
        val hall = meshDevice(profile, "00:0B:57:00:00:02", DEVICE_TYPE_ID_CONNECT_REPEATER, "Hall", 2)
        // The address is saved before the app starts, so the service's removal request goes to
        // this address and fails.
        profile.address = "127.0.0.1:1"
        profile.save()
        startApp(box, NAVIGATION_PAGE_DEVICES_OVERVIEW).use { running ->
            val list = running.activity!!.get().findViewById<RecyclerView>(R.id.rvDevices)
            confirmRemoval(list, hall, DialogInterface.BUTTON_POSITIVE)
            val messages = running.service.appMessagesManager.messages
            // The wait also requires hall.locked to be false, so the second confirmation below
            // starts only after the first attempt has let go of the device.
            waitUntil("the removal fails") { messages.any { it.text.startsWith("Failed to remove device") } && !hall.locked }
            // A failed removal leaves the device in the profile, still PendingRemoval.
            assertEquals(DeviceStatus.PendingRemoval, hall.status)

            // The negative button drops the device locally at once; the next line asserts with no
            // wait.
            confirmRemoval(list, hall, DialogInterface.BUTTON_NEGATIVE)
            assertTrue(gone(hall))
        }
        // The deletion is stored: the devices are read again as on the next start.
        ProfileManager.init(app)
        // "Hall" was the profile's only device, so the profile read back has an empty device set.
        assertEquals(emptySet<Device>(), ProfileManager.getInstance().activeProfile!!.devices)
    }
}
