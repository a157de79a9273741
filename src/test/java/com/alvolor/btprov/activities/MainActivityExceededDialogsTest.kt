package com.alvolor.btprov.activities

import android.app.Dialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.DefaultMeshServiceListener
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.MeshService
import com.alvolor.btprov.service.MeshTestHost
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityExceededDialogsTest {

    /** The messages of the dialogs showing, less the Play services notice MainActivity shows on resume. */
    private fun shownTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.map {
        it.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }.filter { "Google Play services" !in it }

    private fun Dialog.click(button: Int) {
        (this as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun exceededDialogsAskOnceAndConfirmationResetsTheDevice() = MeshTestHost().use { host ->
        val mac = "C0:12:00:00:00:01"
        val device = host.profile.createDevice(mac, DEVICE_TYPE_ID_CONNECT_REPEATER, true, "Hall").apply {
            status = DeviceStatus.PendingFactoryReset
            save()
        }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        host.idle()

        // Told twice, the activity asks once; declining lets it ask again.
        repeat(2) { host.service.notifyFactoryResetExceeded(device) }
        repeat(2) { host.service.notifyConfiguringExceeded(device) }
        host.idle()
        val resetMessage = "Hall could not be reset over the mesh. Reset it to factory settings by hand, then confirm to remove it."
        val configureMessage = "Hall could not be configured. Reset it to factory settings by hand, then confirm to remove it."
        assertEquals(listOf(resetMessage, configureMessage), shownTexts())

        ShadowDialog.getLatestDialog().click(DialogInterface.BUTTON_NEUTRAL)
        host.idle()
        host.service.notifyConfiguringExceeded(device)
        host.idle()
        assertEquals(listOf(resetMessage, configureMessage), shownTexts())

        // Confirming marks the device reset by hand; the service loop then forgets it.
        ShadowDialog.getLatestDialog().click(DialogInterface.BUTTON_POSITIVE)
        host.idle()
        assertEquals(DeviceStatus.FactoryReset, device.status)
        host.idle(1000)
        assertNull(host.profile.findDeviceByMACAddress(mac))
    }

    @Test
    fun threeFailedRegistrationsWithTheBoxReportConfiguringExceeded() = MeshTestHost().use { host ->
        val device = host.profile.createDevice("C0:12:00:00:00:02", DEVICE_TYPE_ID_CONNECT_REPEATER, true, "Stairs").apply {
            nodeAddress = 0x1201
            nodeUUID = ByteArray(16) { 0x12 }
            status = DeviceStatus.Configured
            save()
        }
        host.box.stop()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The failed registrations the service logs, counted when it reports the device.
        val failures = mutableListOf<String>()
        val log = object : Handler() {
            override fun publish(record: LogRecord) {
                if (record.message.startsWith("Failed to save device")) failures += record.message
            }
            override fun flush() {}
            override fun close() {}
        }
        val reported = mutableListOf<Pair<Device, Int>>()
        host.service.addListener(object : DefaultMeshServiceListener() {
            override fun onConfiguringExceeded(device: Device) { reported += device to failures.size }
        })
        Logger.getLogger(MeshService::class.java.name).addHandler(log)
        try {
            assertTrue(host.runUntil { shownTexts().isNotEmpty() })
        } finally {
            Logger.getLogger(MeshService::class.java.name).removeHandler(log)
        }
        assertEquals(listOf("Stairs could not be configured. Reset it to factory settings by hand, then confirm to remove it."), shownTexts())
        assertEquals(listOf(device to 3), reported)
    }
}
