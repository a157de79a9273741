/*
 * Tests the device details screen while a device's status changes in the mesh app host.
 * `openDetails` builds `DeviceActivity` for a MAC address, and `shown()` reads the title, type,
 * status note, progress text and progress bar visibility into one list. The first test adds a
 * status listener so that it can read the screen at every status, waits for the device to reach
 * Ok, and then checks the intent that opens the overview. The second test covers a device still
 * waiting to be configured, a device deleted while its screen is open, and a MAC address the
 * profile does not know.
 */
package com.alvolor.btprov.fragments

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.startMeshApp
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.R
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.DEVICE_CONNECTED
import com.alvolor.btprov.activities.DeviceActivity
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.activities.NAVIGATION_PAGE
import com.alvolor.btprov.activities.NAVIGATION_PAGE_DEVICES_OVERVIEW
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceDetailsFragmentTest {

    /**
     * The MAC address is passed as an extra; the screen looks the device up in the active profile
     * by that address.
     */
    private fun openDetails(mac: String): DeviceActivity =
        Robolectric.buildActivity(DeviceActivity::class.java,
            Intent(app, DeviceActivity::class.java).putExtra(VAR_MAC_ADDRESS, mac)).setup().get().also { idle() }

    /** Page title, type, status note, progress description and its visibility. */
    private fun DeviceActivity.shown() = listOf(R.id.page_title, R.id.device_type_name, R.id.device_status_details,
        R.id.progress_description).map { findViewById<TextView>(it)!!.text.toString() } +
        (findViewById<View>(R.id.progress_bar)!!.visibility == View.VISIBLE)

    @Test
    fun detailsFollowTheDeviceUntilItIsAddedThenGoToTheOverview() = startMeshApp().use { host ->
        val mac = "C0:08:00:00:00:01"
        // A device that starts as Configured, so the service loop goes on to add it to the box.
        val device = meshDevice(host.profile, mac, DEVICE_TYPE_ID_CONNECT_REPEATER, "Hall", 0x0701, DeviceStatus.Configured)
        val activity = openDetails(mac)
        // In the Configured state there is no progress text and the progress bar is hidden.
        assertEquals(listOf("Hall", "Repeater", "The device is configured and waits to be added to the box.", "", false),
            activity.shown())

        // The service loop registers the device with the box; the screen is read at each status.
        val seen = mutableMapOf<DeviceStatus, List<Any>>()
        // Listeners run at each status change, so the screen is captured at intermediate statuses
        // the test would otherwise miss.
        device.addListener(object : Device.Listener {
            // Snapshots are keyed by status; if a status comes up again, its later snapshot
            // replaces the earlier one.
            override fun onStatusChanged(device: Device) { seen[device.status] = activity.shown() }
            override fun onRemoteInfoUpdated(device: Device) {}
            override fun onSave(device: Device) {}
            override fun onDelete(device: Device) {}
        })
        waitUntil("the device is added") { device.status == DeviceStatus.Ok }
        // While the device is being added, the screen shows progress text and a visible bar.
        assertEquals(listOf("Hall", "Repeater", "The device is being added to the box.", "Adding to the box…", true),
            seen[DeviceStatus.AddingToMeshBox])

        // Done: the overview takes over and opens the main screen on the devices page.
        assertTrue(activity.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // When the device reaches Ok, the details screen finishes and opens the main screen on the
        // devices overview page.
        assertEquals(NAVIGATION_PAGE_DEVICES_OVERVIEW, next.getIntExtra(NAVIGATION_PAGE, -1))
        // The device's name is passed on under `DEVICE_CONNECTED`.
        assertEquals("Hall", next.getStringExtra(DEVICE_CONNECTED))
    }

    @Test
    fun waitingDeviceShowsTheSearchAndAnUnknownOrDeletedDeviceClosesTheScreen() = startMeshApp().use { host ->
        val mac = "C0:08:00:00:00:02"
        // The device is created without a status argument, which the screen shows as waiting to be
        // configured, with the search progress visible.
        val device = meshDevice(host.profile, mac, DEVICE_TYPE_ID_CONNECT_REPEATER, "Stairs")
        val activity = openDetails(mac)
        assertEquals(listOf("Stairs", "Repeater", "The device is waiting to be configured. Keep it switched on and close to this phone.",
            "Searching for the device…", true), activity.shown())
        // The mesh-specific section is visible for this repeater.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.device_details_mesh_specific_data)!!.visibility)

        // Deleting the device while its screen is open finishes the activity once the deletion has
        // been processed.
        device.delete()
        idle()
        assertTrue(activity.isFinishing)

        // The profile has no device with this MAC address, so the activity finishes during setup
        // and never adds a fragment.
        val unknown = openDetails("C0:08:00:00:00:03")
        assertTrue(unknown.isFinishing)
        assertTrue(unknown.supportFragmentManager.fragments.isEmpty())
    }
}
