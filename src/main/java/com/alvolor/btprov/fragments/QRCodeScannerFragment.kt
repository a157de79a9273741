package com.alvolor.btprov.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.textfield.TextInputLayout
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.DeviceActivity
import com.alvolor.btprov.fragments.base.MeshServiceConsumer
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceTypeInfo
import com.alvolor.btprov.service.DeviceTypeInfoRepository
import com.alvolor.btprov.service.MeshService

/**
 * Scans QR codes for one expected device type, asks for a name and then opens DeviceActivity for
 * the scanned device.
 */
class QRCodeScannerFragment : MeshServiceFragment(R.layout.fragment_qr_code_scanner), MeshServiceConsumer {

    private lateinit var mExpectedDeviceType: DeviceTypeInfo
    /**
     * The detector keeps reporting the same code. This case-insensitive MAC guard shows the dialog
     * once per device until it is cleared.
     */
    private var mLastScannedDeviceMacAddress : String? = null

    private var mCameraPreview : SurfaceView? = null
    private var mBarcodeDetector : BarcodeDetector? = null
    private var mCameraSource : CameraSource? = null

    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun onResume() {
        super.onResume()
        // Cleared so a device scanned before leaving can be scanned again.
        mLastScannedDeviceMacAddress = null
    }

    override fun initWithService(service: MeshService, view: View) {
        // A missing argument looks up id -1.
        mExpectedDeviceType =
            DeviceTypeInfoRepository.findDeviceTypeInfoById(
                arguments?.getInt(
                    "com.alvolor.btprov.DeviceTypeId",
                    -1
                ) ?: -1
            )
    }

    private fun onBarcodeDetected(qrCodeData : String?) {
        if (qrCodeData.isNullOrBlank()) {
            return;
        }
        try {
            val device = mMeshService.processQRCodeData(qrCodeData, mExpectedDeviceType)
            if (device != null && !device.macAddress.equals(mLastScannedDeviceMacAddress, true)) {
                mLastScannedDeviceMacAddress = device.macAddress

                // Posted to the main looper so the dialog is always built on the UI thread,
                // whichever thread reports the barcode.
                mMainHandler.post {
                    handleScannedDevice(device)
                }
            }
        }
        catch (ex: Exception) {
            // Bad or foreign codes are logged and dropped, and scanning continues.
            mLogger.warning(ex.message)
        }
    }

    private fun handleScannedDevice(device : Device) {
        // The posted runnable can run after the fragment is detached. Without this check,
        // requireActivity would throw.
        if (this.context == null) {
            return
        }

        val builder: AlertDialog.Builder =
            AlertDialog.Builder(requireActivity())
        val input = EditText(requireActivity())
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setText(device.name)
        val layout = TextInputLayout(requireActivity())
        val padding =
            resources.getDimensionPixelOffset(R.dimen.device_name_dialog_padding)
        layout.setPadding(padding, 0, padding, 0)
        layout.hint = getString(R.string.name)

        layout.addView(input)
        builder.setTitle(R.string.dialog_title_set_scanned_device_name)
        builder.setView(layout)

        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            val name = input.text.toString()
            // A blank name saves nothing, and the MAC guard stays set. The same device is ignored
            // until cancel or resume.
            if (name.isBlank())
                return@setPositiveButton

            mLastScannedDeviceMacAddress = null
            device.name = name
            device.save()

            val intent = Intent(context, DeviceActivity::class.java)
            intent.putExtra("com.alvolor.btprov.MacAddress", device.macAddress)
            startActivity(intent)
            activity?.finish()
        }
        builder.setNegativeButton(
            android.R.string.cancel
        ) { dialog, _ -> mLastScannedDeviceMacAddress = null }
        builder.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(deviceTypeId: Int) =
            QRCodeScannerFragment().apply {
                // Kept in arguments so the type id survives fragment recreation.
                arguments = Bundle().apply {
                    putInt("com.alvolor.btprov.DeviceTypeId",deviceTypeId)
                }
            }
    }
}
