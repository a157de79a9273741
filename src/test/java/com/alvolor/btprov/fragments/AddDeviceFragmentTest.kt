package com.alvolor.btprov.fragments

import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.ENABLE_DEVELOPER_MODE_PREFERENCE_KEY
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
import com.alvolor.btprov.service.MeshTestHost
import com.alvolor.btprov.stubs.MeshDevicePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddDeviceFragmentTest {

    private fun MeshTestHost.startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.deviceTypes(): RecyclerView = findViewById(R.id.rvDeviceTypes)!!

    private fun RecyclerView.typeIds() = (0 until adapter!!.itemCount).map { (adapter as DeviceTypesViewAdapter).getItem(it).id }

    /** Clicks the type's row and returns the search dialog it opens. */
    private fun MeshTestHost.openSearch(main: MainActivity, typeId: Int): DeviceSearchScanDialogFragment {
        val list = main.deviceTypes()
        val position = list.typeIds().indexOf(typeId)
        list.scrollToPosition(position)
        idle(100)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        return main.supportFragmentManager.findFragmentByTag("dialog") as DeviceSearchScanDialogFragment
    }

    private val DeviceSearchScanDialogFragment.okButton
        get() = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)

    private fun DeviceSearchScanDialogFragment.message() = dialog!!.findViewById<TextView>(R.id.message)!!.text.toString()

    private val DeviceSearchScanDialogFragment.name get() = dialog!!.findViewById<EditText>(R.id.device_name)!!

    private val DeviceSearchScanDialogFragment.relay get() = dialog!!.findViewById<CheckBox>(R.id.enable_relay_role)!!

    /** Each peer advertises three times, then the dialog's probe runs once. */
    private fun MeshTestHost.probe(dialog: DeviceSearchScanDialogFragment, vararg peers: Pair<MeshDevicePeer, Int>) {
        repeat(3) { peers.forEach { (peer, rssi) -> peer.advertise(rssi) }; idle() }
        dialog.onDevicesProbeTimer()
    }

    @Test
    fun boxIsFoundNearbyAndCreated() = MeshTestHost().use { host ->
        val main = host.startMain()
        assertEquals(setOf(139, 141, 134), main.deviceTypes().typeIds().toSet())

        val mac = "C0:06:00:00:00:01"
        val peer = MeshDevicePeer(host.app, mac, "RT*BLE*8B*", ByteArray(16) { 0x60 })
        val dialog = host.openSearch(main, DEVICE_TYPE_ID_CONNECT_BOX_UART)
        assertFalse(dialog.okButton.isEnabled)
        // The dialog's own probe timer decides, once a second or two.
        assertTrue(host.runUntil(peer to -40) { dialog.okButton.isEnabled })
        assertEquals("Box is in close range.", dialog.message())

        dialog.okButton.performClick()
        assertEquals("Box", dialog.name.text.toString())
        assertFalse(dialog.name.isEnabled)
        assertEquals(View.GONE, dialog.relay.visibility)
        dialog.okButton.performClick()
        host.idle()

        val device = host.profile.findDeviceByMACAddress(mac)!!
        assertEquals("Box", device.name)
        assertEquals(DEVICE_TYPE_ID_CONNECT_BOX_UART, device.typeInfo.id)
        val next = shadowOf(host.app).nextStartedActivity
        assertEquals(DeviceActivity::class.java.name, next.component!!.className)
        assertEquals(mac, next.getStringExtra(VAR_MAC_ADDRESS))
    }

    @Test
    fun typeListFollowsTheBoxAndDeveloperMode() = MeshTestHost().use { host ->
        host.profile.createDevice("C0:06:00:00:00:02", DEVICE_TYPE_ID_CONNECT_BOX_UART, true, "Box").apply {
            status = DeviceStatus.Ok
            save()
        }
        val others = DeviceTypeInfoRepository.devices.map { it.id }.filter { it !in setOf(139, 141, 134, 140) }
        assertEquals(others, host.startMain().deviceTypes().typeIds())

        Settings.Global.putInt(host.app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean(ENABLE_DEVELOPER_MODE_PREFERENCE_KEY, true).commit()
        assertEquals(DeviceTypeInfoRepository.devices.map { it.id }, host.startMain().deviceTypes().typeIds())
    }

    @Test
    fun probeTakesOnlyOneNearDeviceOfTheType() = MeshTestHost().use { host ->
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt(RSSI_THRESHOLD_PREFERENCE_KEY, -70).commit()
        val main = host.startMain()
        val dialog = host.openSearch(main, DEVICE_TYPE_ID_CONNECT_BOX_UART)
        val near = MeshDevicePeer(host.app, "C0:06:00:00:00:03", "RT*BLE*8B*", ByteArray(16) { 0x63 })
        val second = MeshDevicePeer(host.app, "C0:06:00:00:00:04", "RT*BLE*8B*", ByteArray(16) { 0x64 })
        val pager = MeshDevicePeer(host.app, "C0:06:00:00:00:05", "RT*BLE*84*", ByteArray(16) { 0x65 })

        // Below the threshold, or of another type: nothing found.
        host.probe(dialog, near to -75, pager to -40)
        assertEquals("Searching…", dialog.message())
        assertFalse(dialog.okButton.isEnabled)

        // Two boxes of alike strength: too many.
        host.probe(dialog, near to -40, second to -45)
        assertEquals("2 devices found. Move the other devices away.", dialog.message())
        assertFalse(dialog.okButton.isEnabled)

        // One far weaker than the nearest is left out.
        host.probe(dialog, near to -40, second to -69)
        assertTrue(dialog.okButton.isEnabled)
        assertEquals(listOf("C0:06:00:00:00:03"), dialog.mTargetDeviceCandidates.values.map { it.address })
    }

    @Test
    fun repeaterTakesTheTypedNameAndRelayChoiceButNoEmptyName() = MeshTestHost().use { host ->
        host.profile.createDevice("C0:06:00:00:00:06", DEVICE_TYPE_ID_CONNECT_BOX_UART, true, "Box").apply {
            status = DeviceStatus.Ok
            save()
        }
        val main = host.startMain()
        val dialog = host.openSearch(main, DEVICE_TYPE_ID_CONNECT_REPEATER)
        val mac = "C0:06:00:00:00:07"
        host.probe(dialog, MeshDevicePeer(host.app, mac, "RT*BLE*85*", ByteArray(16) { 0x67 }) to -40)
        dialog.okButton.performClick()

        assertTrue(dialog.name.isEnabled)
        assertEquals(View.VISIBLE, dialog.relay.visibility)
        dialog.name.setText("  ")
        dialog.okButton.performClick()
        assertEquals("The device name cannot be empty.", ShadowToast.getTextOfLatestToast())
        assertNull(host.profile.findDeviceByMACAddress(mac))

        dialog.name.setText("Hall 2 ")
        dialog.relay.isChecked = true
        dialog.okButton.performClick()
        host.idle()
        val device = host.profile.findDeviceByMACAddress(mac)!!
        assertEquals("Hall 2", device.name)
        assertTrue(device.relayMode)
    }
}
