/*
 * Robolectric tests of the dialogs MainActivity shows when the mesh service reports that a device
 * could not be reset over the mesh or could not be configured. Each test runs the app from
 * startMeshApp beside a BoxServer and saves a repeater device in the active profile. It then
 * triggers the reports, either directly or through failing registrations and connections, and
 * reads the messages of the showing dialogs. Confirming a dialog marks the device reset by hand,
 * after which the service loop removes it from the profile.
 */
package com.alvolor.btprov.activities

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.DialogInterface
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.click
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.latestDialog
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.message
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.BoxAppTestSupport.startMeshApp
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.DefaultMeshServiceListener
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.MeshService
import com.alvolor.btprov.stubs.MeshDevicePeer
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityExceededDialogsTest {

    /** The messages of the dialogs showing, less the Play services notice MainActivity shows on resume. */
    private fun shownTexts(): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.message }.filter { "Google Play services" !in it }

    @Test
    fun exceededDialogsAskOnceAndConfirmationResetsTheDevice() = startMeshApp().use { host ->
        val mac = "C0:12:00:00:00:01"
        // The device has no node address and is marked PendingFactoryReset, so the reset report
        // applies to it.
        val device = meshDevice(host.profile, mac, DEVICE_TYPE_ID_CONNECT_REPEATER, "Hall", status = DeviceStatus.PendingFactoryReset)
        startMain()

        // Told twice, the activity asks once; declining lets it ask again.
        repeat(2) { host.service.notifyFactoryResetExceeded(device) }
        repeat(2) { host.service.notifyConfiguringExceeded(device) }
        idle()
        val resetMessage = "Hall could not be reset over the mesh. Reset it to factory settings by hand, then confirm to remove it."
        val configureMessage = "Hall could not be configured. Reset it to factory settings by hand, then confirm to remove it."
        // Each kind shows one dialog, reset before configure, in the order the first report of
        // each kind arrived.
        assertEquals(listOf(resetMessage, configureMessage), shownTexts())

        // The neutral button declines the configure dialog, which was shown last. A fresh
        // configure report then shows it again, so the list of messages is unchanged.
        latestDialog.click(DialogInterface.BUTTON_NEUTRAL)
        idle()
        host.service.notifyConfiguringExceeded(device)
        idle()
        assertEquals(listOf(resetMessage, configureMessage), shownTexts())

        // Confirming marks the device reset by hand; the service loop then forgets it.
        latestDialog.click(DialogInterface.BUTTON_POSITIVE)
        idle()
        assertEquals(DeviceStatus.FactoryReset, device.status)
        // Advancing the main looper's clock by 1000 ms lets the service loop run and drop the
        // FactoryReset device from the profile.
        idle(1000)
        assertNull(host.profile.findDeviceByMACAddress(mac))
    }

    @Test
    fun threeFailedRegistrationsWithTheBoxReportConfiguringExceeded() = startMeshApp().use { host ->
        val device = meshDevice(host.profile, "C0:12:00:00:00:02", DEVICE_TYPE_ID_CONNECT_REPEATER, "Stairs", 0x1201, DeviceStatus.Configured)
        host.box.stop()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The failed registrations the service logs, counted when it reports the device.
        val failures = mutableListOf<String>()
        // This handler collects the service's "Failed to save device" log records, so the listener
        // can note how many failures came before the report.
        val log = object : Handler() {
            override fun publish(record: LogRecord) {
                if (record.message.startsWith("Failed to save device")) failures += record.message
            }
            override fun flush() {}
            override fun close() {}
        }
        val reported = mutableListOf<Pair<Device, Int>>()
        host.service.addListener(object : DefaultMeshServiceListener() {
            // This takes a snapshot of the failure count at the moment of the report, which the
            // test expects to be exactly 3.
            override fun onConfiguringExceeded(device: Device) { reported += device to failures.size }
        })
        // The handler is removed in finally so that it does not stay on the shared MeshService
        // logger after the wait.
        Logger.getLogger(MeshService::class.java.name).addHandler(log)
        try {
            waitUntil("a dialog shows") { shownTexts().isNotEmpty() }
        } finally {
            Logger.getLogger(MeshService::class.java.name).removeHandler(log)
        }
        assertEquals(listOf("Stairs could not be configured. Reset it to factory settings by hand, then confirm to remove it."), shownTexts())
        assertEquals(listOf(device to 3), reported)
    }

    @Test
    fun afterRecreationOneDialogShows() = startMeshApp().use { host ->
        val device = meshDevice(host.profile, "C0:12:00:00:00:03", DEVICE_TYPE_ID_CONNECT_REPEATER, "Roof", 0x1203)
        // Recreating the activity destroys and rebuilds it, and a report after that must still
        // show exactly one dialog.
        startMain().recreate()
        idle()
        host.service.notifyConfiguringExceeded(device)
        idle()
        assertEquals(listOf("Roof could not be configured. Reset it to factory settings by hand, then confirm to remove it."), shownTexts())
    }

    @Test
    fun confirmationDuringAnAttemptResetsTheDevice() = startMeshApp().use { host ->
        val mac = "C0:12:00:00:00:04"
        val peer = MeshDevicePeer(app, mac, "RT*BLE*85*", ByteArray(16) { 0x44 })
        // The device does not answer the connection until the test fails it.
        val bt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).apply { setGattConnectionInterceptor { } }
        val device = meshDevice(host.profile, mac, DEVICE_TYPE_ID_CONNECT_REPEATER, "Cellar")
        startMain()
        // On each wait step the peer advertises at RSSI -40, so the service finds it and starts
        // configuring.
        waitUntil("an attempt runs", peer to -40) { device.status == DeviceStatus.Configuring }

        host.service.notifyConfiguringExceeded(device)
        idle()
        latestDialog.click(DialogInterface.BUTTON_POSITIVE)
        // Confirming happens while the connection is pending. Failing the connection with status
        // 133 afterwards ends the attempt, and then the device must be forgotten within 3 s.
        bt.simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        waitUntil("the device is forgotten", peer to -40, timeoutMillis = 3000) { host.profile.findDeviceByMACAddress(mac) == null }
        // Only one GATT connection was ever opened, so the device was not tried again after the
        // confirmation.
        assertEquals(1, bt.bluetoothGatts.size)
    }
}
