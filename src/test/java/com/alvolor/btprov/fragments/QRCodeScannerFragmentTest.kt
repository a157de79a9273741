/*
 * Tests the QR code path for adding a device, from a decoded code through a naming dialog to a
 * saved device. A test opens `ScanQRCodeActivity` for a device type and passes code strings to the
 * fragment's `onBarcodeDetected` through reflection, because the camera detects nothing here. The
 * name dialog is then read or filled in. The service method `processQRCodeData` is tested directly
 * for MAC address parsing, for reuse of known devices and for an inactive profile. The last test
 * checks that each address is asked for only once at a time, until its dialog is cancelled.
 */
package com.alvolor.btprov.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.SurfaceView
import android.widget.EditText
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.startMeshApp
import com.alvolor.btprov.DEVICE_TYPE_ID
import com.alvolor.btprov.R
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.DeviceActivity
import com.alvolor.btprov.activities.ScanQRCodeActivity
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.DeviceNetworkProfile
import com.alvolor.btprov.service.DeviceTypeInfoRepository
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class QRCodeScannerFragmentTest {

    /**
     * With a null type id, no `DEVICE_TYPE_ID` extra is added, which the scanner treats as having
     * no device type.
     */
    private fun openScanner(typeId: Int?): ScanQRCodeActivity {
        val intent = Intent(app, ScanQRCodeActivity::class.java)
        typeId?.let { intent.putExtra(DEVICE_TYPE_ID, it) }
        return Robolectric.buildActivity(ScanQRCodeActivity::class.java, intent).setup().get().also { idle() }
    }

    /** What the barcode detector's processor hands on for a code it read (vision detects nothing here). */
    private fun ScanQRCodeActivity.read(code: String) {
        val fragment = supportFragmentManager.findFragmentById(R.id.placeholder) as QRCodeScannerFragment
        // `getDeclaredMethod` finds the method whatever its visibility, and `isAccessible` allows
        // the call.
        QRCodeScannerFragment::class.java.getDeclaredMethod("onBarcodeDetected", String::class.java)
            .apply { isAccessible = true }.invoke(fragment, code)
        idle()
    }

    /**
     * Null when no dialog has been created since the test started.
     */
    private fun latestDialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * The dialog's content view is a TextInputLayout, and its EditText holds the name.
     */
    private fun AlertDialog.nameInput(): EditText = (shadowOf(this).view as TextInputLayout).editText!!

    @Test
    fun scannedCodeIsNamedAndTheDeviceCreated() = startMeshApp().use { host ->
        val scanner = openScanner(DEVICE_TYPE_ID_CONNECT_REPEATER)
        // The camera is tied to the preview surface.
        val preview = scanner.findViewById<SurfaceView>(R.id.camera_preview)
        // Exactly one callback is registered on the preview's surface holder.
        assertEquals(1, shadowOf(preview).fakeSurfaceHolder.callbacks.size)

        // The MAC address is lower case inside a longer text and is stored upper case, as
        // "C0:16:00:00:00:0A".
        scanner.read("RT-REP;MAC=c0:16:00:00:00:0a;HW=2")
        val dialog = latestDialog()!!
        // The suggested name is the type name followed by the last two bytes of the MAC address,
        // "00:0A".
        assertEquals("Repeater 00:0A", dialog.nameInput().text.toString())
        dialog.nameInput().setText("Porch")
        // Confirming saves the device under the typed name, opens its device screen and finishes
        // the scanner.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        val device = host.profile.findDeviceByMACAddress("C0:16:00:00:00:0A")!!
        assertEquals("Porch", device.name)
        assertEquals(DEVICE_TYPE_ID_CONNECT_REPEATER, device.typeInfo.id)
        assertTrue(device.isMeshDevice)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(DeviceActivity::class.java.name, next.component!!.className)
        assertEquals("C0:16:00:00:00:0A", next.getStringExtra(VAR_MAC_ADDRESS))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun macAddressIsTakenInEveryWritingAndAKnownDeviceReturned() = startMeshApp().use { host ->
        val repeater = DeviceTypeInfoRepository.findDeviceTypeInfoById(DEVICE_TYPE_ID_CONNECT_REPEATER)
        val service = host.service
        // A dashed, lower-case address after other text still yields the colon-separated,
        // upper-case form.
        assertEquals("C0:16:00:00:00:0B", service.processQRCodeData("id c0-16-00-00-00-0b", repeater)!!.macAddress)
        // Twelve hex digits with no separators are split into six colon-separated pairs.
        assertEquals("C0:16:00:00:00:0C", service.processQRCodeData("C0160000000C", repeater)!!.macAddress)
        // Parsing alone does not add the new device to the profile.
        assertNull(host.profile.findDeviceByMACAddress("C0:16:00:00:00:0C"))

        val known = meshDevice(host.profile, "C0:16:00:00:00:0D", DEVICE_TYPE_ID_CONNECT_REPEATER, "Gate")
        // An address the profile already knows returns the existing instance, whatever its case.
        assertSame(known, service.processQRCodeData("c0:16:00:00:00:0d", repeater))
        // Text with no MAC address throws, and the message ends with the scanned text.
        assertEquals("QR code holds no MAC address: no address",
            runCatching { service.processQRCodeData("no address", repeater) }.exceptionOrNull()!!.message)

        host.profile.status = DeviceNetworkProfile.Status.Inactive
        // When the profile is inactive, a valid code yields null instead of a device.
        assertNull(service.processQRCodeData("C0160000000C", repeater))
    }

    @Test
    fun eachDeviceIsAskedForOnceUntilCancelledAndForeignCodesAreDropped() = startMeshApp().use { host ->
        assertTrue(openScanner(null).isFinishing)

        val scanner = openScanner(DEVICE_TYPE_ID_CONNECT_REPEATER)
        // Text without a MAC address opens no dialog.
        scanner.read("just text")
        assertNull(latestDialog())

        scanner.read("C0160000000E")
        // The same address written two ways counts as one device, so only one dialog is shown.
        scanner.read("c0:16:00:00:00:0e")
        val first = latestDialog()!!
        assertEquals(1, ShadowAlertDialog.getShownDialogs().count { it is AlertDialog })

        // A blank name saves nothing and keeps asking nothing new; cancelling lets the code in again.
        first.nameInput().setText(" ")
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(host.profile.findDeviceByMACAddress("C0:16:00:00:00:0E"))
        scanner.read("C0160000000E")
        // Reading the code again while its dialog is open brings up no new dialog.
        assertSame(first, latestDialog())
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // After the dialog is cancelled, the same code opens a new dialog.
        scanner.read("C0160000000E")
        assertFalse(first === latestDialog())
    }
}
