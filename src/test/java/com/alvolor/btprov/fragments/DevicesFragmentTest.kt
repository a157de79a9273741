/*
 * Tests the devices overview list against a stub box, which sends back remote info for registered
 * devices. Each test instance starts its own box and builds a profile with a repeater and a
 * button. The test then fills in the box-side records, starts the app on the overview page and
 * waits until the button's remote info has arrived. Rows are found by their text. Developer mode
 * decides whether the extended details are shown, and a stale last-online date makes the app drop
 * remote info it stored earlier.
 */
package com.alvolor.btprov.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.BoxAppTestSupport.boxProfile
import com.alvolor.btprov.BoxAppTestSupport.enableDeveloperMode
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.layOut
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.registerAtBox
import com.alvolor.btprov.BoxAppTestSupport.row
import com.alvolor.btprov.BoxAppTestSupport.startApp
import com.alvolor.btprov.BoxAppTestSupport.startBox
import com.alvolor.btprov.BoxAppTestSupport.texts
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.NAVIGATION_PAGE_DEVICES_OVERVIEW
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_ID
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_PAGER
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DevicesFragmentTest {
    /**
     * JUnit creates one instance per test, so each test gets its own box, profile and devices.
     */
    private val box = startBox()
    private val profile = boxProfile(box)
    private val hall = meshDevice(profile, "00:0B:57:00:00:02", DEVICE_TYPE_ID_CONNECT_REPEATER, "Hall", 2)
    private val button = meshDevice(profile, "00:0B:57:00:00:03", DEVICE_TYPE_ID_CONNECT_ID, "Desk button", 3)

    /**
     * Collects the text of every row currently attached to the list.
     */
    private fun allTexts(list: RecyclerView): List<String> {
        layOut(list)
        // Past the removal animation
        idle(1000)
        // A second layout after the animation time has run, so removed rows are detached and new
        // ones bound.
        layOut(list)
        return (0 until list.childCount).flatMap { texts(list.getChildAt(it)) }
    }

    @Test
    fun overviewListsDevicesLiveWithDeveloperDetailsAndTheBoxsFriendAndBatteryInfo() {
        enableDeveloperMode()
        // Both devices must be registered at the box before it can return info for them.
        registerAtBox(hall, button)
        box.device(button.macAddress).apply {
            // "0002" is Hall's node address (2), so the box reports the button as associated with
            // Hall.
            friendUnicastAddress = "0002"
            // The box sends 80.0, which reaches the app as the integer battery level 80.
            battery = 80.0
        }
        startApp(box, NAVIGATION_PAGE_DEVICES_OVERVIEW).use { running ->
            val list = running.activity!!.get().findViewById<RecyclerView>(R.id.rvDevices)
            waitUntil("the box's info arrives") { button.remoteInfo.friendAssociated == true }
            assertEquals(80, button.remoteInfo.batteryLevel)
            val buttonRow = row(list, "Desk button")
            // The row turns the friend address into the friend's name: 0002 becomes "Connected via
            // Hall".
            assertEquals("Connected via Hall", buttonRow.findViewById<TextView>(R.id.tvDeviceFriendName).text)
            assertEquals(View.VISIBLE, buttonRow.findViewById<View>(R.id.lExtendedDetails).visibility)
            assertEquals("00:0B:57:00:00:03", buttonRow.findViewById<TextView>(R.id.tvDeviceMACAddress).text)
            // With developer mode on, the extended details show the MAC address and the node
            // address 3, written as "0003".
            assertEquals("0003", buttonRow.findViewById<TextView>(R.id.tvDeviceNodeAddress).text)

            // Saved and deleted devices show up at once.
            meshDevice(profile, "00:0B:57:00:00:04", DEVICE_TYPE_ID_CONNECT_PAGER, "17", 4)
            hall.delete()
            val shown = allTexts(list)
            // Filtering a fixed list keeps its order, so this checks that "Desk button" and "17"
            // are shown and "Hall" is not, whatever the row order.
            assertEquals(listOf("Desk button", "17"), listOf("Desk button", "17", "Hall").filter { it in shown })
        }
    }

    @Test
    fun staleBoxInfoIsDroppedAndWithoutDeveloperModeDetailsStayHidden() {
        // Despite the variable name, this device has the ID type and is named "Door button".
        val pager = meshDevice(profile, "00:0B:57:00:00:04", DEVICE_TYPE_ID_CONNECT_ID, "Door button", 4)
        registerAtBox(hall, button, pager)
        box.device(button.macAddress).friendUnicastAddress = "0002"
        box.device(pager.macAddress).apply {
            friendUnicastAddress = "0002"
            // A last-online time ten minutes in the past makes the box's answer for this device
            // stale.
            lastOnlineDate = Instant.now().minusSeconds(600).toString()
        }
        // What an earlier answer left
        pager.remoteInfo.friendAssociated = true
        pager.remoteInfo.batteryLevel = 50
        startApp(box, NAVIGATION_PAGE_DEVICES_OVERVIEW).use { running ->
            val list = running.activity!!.get().findViewById<RecyclerView>(R.id.rvDevices)
            // The button's info shows that the box has answered, so the pager's record has been
            // handled by then as well.
            waitUntil("the box's info arrives") { button.remoteInfo.friendAssociated == true }
            // Values stored before the stale answer are cleared to null instead of being kept.
            assertNull(pager.remoteInfo.friendAssociated)
            assertNull(pager.remoteInfo.batteryLevel)
            // With no current friend association, the row reads "No repeater in range".
            assertEquals("No repeater in range", row(list, "Door button").findViewById<TextView>(R.id.tvDeviceFriendName).text)

            val buttonRow = row(list, "Desk button")
            // Without developer mode, the friend name, extended details and provisioning status
            // stay hidden, even though the button has a friend.
            assertEquals(View.INVISIBLE, buttonRow.findViewById<View>(R.id.tvDeviceFriendName).visibility)
            assertEquals(View.GONE, buttonRow.findViewById<View>(R.id.lExtendedDetails).visibility)
            assertEquals(View.INVISIBLE, buttonRow.findViewById<View>(R.id.tvDeviceProvisioningStatus).visibility)
        }
    }
}
