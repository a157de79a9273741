/*
 * Tests the add-device flow on the main screen, from the device type list through the search
 * dialog to the saved device. Every test starts a mesh app host with `startMeshApp`, opens the
 * main activity and finds the list of device types. Clicking a row opens
 * `DeviceSearchScanDialogFragment`. Stub peers then advertise with chosen RSSI values, and the
 * dialog's probe decides whether exactly one device qualifies. Two OK clicks follow: the first
 * moves to naming, and the second saves the device to the host profile. The saved device is then
 * read back from that profile.
 */
package com.alvolor.btprov.fragments

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.enableDeveloperMode
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.BoxAppTestSupport.startMeshApp
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.R
import com.alvolor.btprov.RSSI_THRESHOLD_PREFERENCE_KEY
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.DeviceActivity
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.adapters.DeviceTypesViewAdapter
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_BOX_UART
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.DeviceTypeInfoRepository
import com.alvolor.btprov.stubs.MeshDevicePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddDeviceFragmentTest {

    /**
     * The `!!` makes the test fail at once if the main screen has no type list.
     */
    private fun MainActivity.deviceTypes(): RecyclerView = findViewById(R.id.rvDeviceTypes)!!

    /**
     * Lists the type ids in adapter order, so tests can compare both which types are shown and
     * their order.
     */
    private fun RecyclerView.typeIds() = (0 until adapter!!.itemCount).map { (adapter as DeviceTypesViewAdapter).getItem(it).id }

    /** Clicks the type's row and returns the search dialog it opens. */
    private fun openSearch(main: MainActivity, typeId: Int): DeviceSearchScanDialogFragment {
        val list = main.deviceTypes()
        val position = list.typeIds().indexOf(typeId)
        // A RecyclerView holds view holders only for rows it has laid out, so the test scrolls
        // there and idles before asking for the holder.
        list.scrollToPosition(position)
        idle(100)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        // The row click shows the search dialog under the fragment tag "dialog".
        return main.supportFragmentManager.findFragmentByTag("dialog") as DeviceSearchScanDialogFragment
    }

    /**
     * The dialog's positive button, which starts disabled and is enabled once a probe accepts a
     * device.
     */
    private val DeviceSearchScanDialogFragment.okButton
        get() = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

    private fun DeviceSearchScanDialogFragment.message() = dialog!!.findViewById<TextView>(R.id.message)!!.text.toString()

    private val DeviceSearchScanDialogFragment.name get() = dialog!!.findViewById<EditText>(R.id.device_name)!!

    private val DeviceSearchScanDialogFragment.relay get() = dialog!!.findViewById<CheckBox>(R.id.enable_relay_role)!!

    /** Each peer advertises three times, then the dialog's probe runs once. */
    private fun probe(dialog: DeviceSearchScanDialogFragment, vararg peers: Pair<MeshDevicePeer, Int>) {
        // Runs three advertising rounds, idling after each so the scan results reach the dialog
        // before the next round.
        repeat(3) { peers.forEach { (peer, rssi) -> peer.advertise(rssi) }; idle() }
        // Calls the probe directly rather than waiting for its timer, so the result is fixed when
        // this call returns.
        dialog.onDevicesProbeTimer()
    }

    @Test
    fun boxIsFoundNearbyAndCreated() = startMeshApp().use { host ->
        val main = startMain().get()
        // With no box in the profile, only these three type ids are listed; comparing them as a
        // set ignores their order.
        assertEquals(setOf(139, 141, 134), main.deviceTypes().typeIds().toSet())

        val mac = "C0:06:00:00:00:01"
        // The peer's advertised name is what lets the box type's search match it.
        val peer = MeshDevicePeer(app, mac, "RT*BLE*8B*", ByteArray(16) { 0x60 })
        val dialog = openSearch(main, DEVICE_TYPE_ID_CONNECT_BOX_UART)
        // The button stays disabled until a probe has picked a single candidate.
        assertFalse(dialog.okButton.isEnabled)
        // The dialog's own probe timer decides, once a second or two.
        waitUntil("the box is found", peer to -40) { dialog.okButton.isEnabled }
        // An RSSI of -40 counts as close range under the threshold in effect, so this peer is
        // accepted.
        assertEquals("Box is in close range.", dialog.message())

        // The first OK click switches from the search view to the naming view.
        dialog.okButton.performClick()
        // For a box the name is fixed as "Box", the field is disabled and the relay option is
        // hidden.
        assertEquals("Box", dialog.name.text.toString())
        assertFalse(dialog.name.isEnabled)
        assertEquals(View.GONE, dialog.relay.visibility)
        // The second OK click saves the device; `idle()` lets the save and the start of the next
        // activity run.
        dialog.okButton.performClick()
        idle()

        val device = host.profile.findDeviceByMACAddress(mac)!!
        assertEquals("Box", device.name)
        assertEquals(DEVICE_TYPE_ID_CONNECT_BOX_UART, device.typeInfo.id)
        // After the save, the device screen opens for the new MAC address.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(DeviceActivity::class.java.name, next.component!!.className)
        assertEquals(mac, next.getStringExtra(VAR_MAC_ADDRESS))
    }

    @Test
    fun typeListFollowsTheBoxAndDeveloperMode() = startMeshApp().use { host ->
        meshDevice(host.profile, "C0:06:00:00:00:02", DEVICE_TYPE_ID_CONNECT_BOX_UART, "Box", status = DeviceStatus.Ok)
        // Once the profile holds a box in status Ok, the list shows every repository type except
        // ids 139, 141, 134 and 140, in repository order.
        val others = DeviceTypeInfoRepository.devices.map { it.id }.filter { it !in setOf(139, 141, 134, 140) }
        assertEquals(others, startMain().get().deviceTypes().typeIds())

        // Developer mode lifts the filter, so every repository type is listed in repository order.
        enableDeveloperMode()
        assertEquals(DeviceTypeInfoRepository.devices.map { it.id }, startMain().get().deviceTypes().typeIds())
    }

    @Test
    fun probeTakesOnlyOneNearDeviceOfTheType() = startMeshApp().use {
        // `commit` writes synchronously, so the main screen reads -70 as the RSSI threshold from
        // the start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(RSSI_THRESHOLD_PREFERENCE_KEY, -70).commit()
        val main = startMain().get()
        val dialog = openSearch(main, DEVICE_TYPE_ID_CONNECT_BOX_UART)
        val near = MeshDevicePeer(app, "C0:06:00:00:00:03", "RT*BLE*8B*", ByteArray(16) { 0x63 })
        val second = MeshDevicePeer(app, "C0:06:00:00:00:04", "RT*BLE*8B*", ByteArray(16) { 0x64 })
        // This peer's advertised name does not match the box type, so the probe ignores it even at
        // close range.
        val pager = MeshDevicePeer(app, "C0:06:00:00:00:05", "RT*BLE*84*", ByteArray(16) { 0x65 })

        // Below the threshold, or of another type: nothing found.
        probe(dialog, near to -75, pager to -40)
        // The near box at -75 is below the -70 threshold and the pager is of another type, so the
        // dialog keeps searching.
        assertEquals("Searching…", dialog.message())
        assertFalse(dialog.okButton.isEnabled)

        // Two boxes of alike strength: too many.
        probe(dialog, near to -40, second to -45)
        // -40 and -45 are both above the threshold and only 5 apart, so both count and the dialog
        // asks for one to be moved away.
        assertEquals("2 devices found. Move the other devices away.", dialog.message())
        assertFalse(dialog.okButton.isEnabled)

        // One far weaker than the nearest is left out.
        probe(dialog, near to -40, second to -69)
        // -69 passes the -70 threshold but is 29 below the nearest box at -40, so it is dropped
        // and a single candidate remains.
        assertTrue(dialog.okButton.isEnabled)
        assertEquals(listOf("C0:06:00:00:00:03"), dialog.mTargetDeviceCandidates.values.map { it.address })
    }

    @Test
    fun repeaterTakesTheTypedNameAndRelayChoiceButNoEmptyName() = startMeshApp().use { host ->
        meshDevice(host.profile, "C0:06:00:00:00:06", DEVICE_TYPE_ID_CONNECT_BOX_UART, "Box", status = DeviceStatus.Ok)
        val main = startMain().get()
        // With a box already in the profile, the repeater type is listed and can be opened.
        val dialog = openSearch(main, DEVICE_TYPE_ID_CONNECT_REPEATER)
        val mac = "C0:06:00:00:00:07"
        // One probe with a single matching repeater at -40 is enough to enable OK.
        probe(dialog, MeshDevicePeer(app, mac, "RT*BLE*85*", ByteArray(16) { 0x67 }) to -40)
        dialog.okButton.performClick()

        // Unlike the box, a repeater's name can be edited and its relay option is shown.
        assertTrue(dialog.name.isEnabled)
        assertEquals(View.VISIBLE, dialog.relay.visibility)
        // A name made only of spaces counts as empty: a toast appears and no device is saved.
        dialog.name.setText("  ")
        dialog.okButton.performClick()
        assertEquals("The device name cannot be empty.", ShadowToast.getTextOfLatestToast())
        assertNull(host.profile.findDeviceByMACAddress(mac))

        // The trailing space is trimmed, so the device is saved as "Hall 2".
        dialog.name.setText("Hall 2 ")
        dialog.relay.isChecked = true
        dialog.okButton.performClick()
        idle()
        val device = host.profile.findDeviceByMACAddress(mac)!!
        assertEquals("Hall 2", device.name)
        // The relay checkbox state is stored as the device's relay mode.
        assertTrue(device.relayMode)
    }
}
