/*
 * Scans QR codes with the camera and turns a readable one into a device, which the user names
 * before it opens in DeviceActivity. onViewCreated builds a detector limited to QR codes and a
 * camera source bound to the preview surface. Detections arrive off the main thread and go through
 * onBarcodeDetected to MeshService.processQRCodeData with the expected device type. A device with
 * a new MAC address is then posted to the main thread for the naming dialog.
 * mLastScannedDeviceMacAddress stops repeated detections of the same code; it is cleared on
 * resume, on cancel, and on OK with a name.
 */
package com.alvolor.btprov.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.EditText
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.textfield.TextInputLayout
import com.alvolor.btprov.DEVICE_TYPE_ID
import com.alvolor.btprov.R
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.DeviceActivity
import com.alvolor.btprov.fragments.base.MeshServiceConsumer
import com.alvolor.btprov.fragments.base.MeshServiceFragment
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceTypeInfo
import com.alvolor.btprov.service.DeviceTypeInfoRepository
import com.alvolor.btprov.service.MeshService

class QRCodeScannerFragment : MeshServiceFragment(R.layout.fragment_qr_code_scanner), MeshServiceConsumer {

    private lateinit var mExpectedDeviceType: DeviceTypeInfo
    /**
     * Written on the detector's thread in onBarcodeDetected, and cleared on the main thread by
     * onResume and the dialog buttons.
     */
    private var mLastScannedDeviceMacAddress : String? = null

    private var mCameraPreview : SurfaceView? = null
    private var mBarcodeDetector : BarcodeDetector? = null
    private var mCameraSource : CameraSource? = null

    /**
     * Carries dialog work from the detector's thread onto the UI thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    override fun onResume() {
        super.onResume()
        // Cleared so that a code scanned before leaving the screen is offered again on return.
        mLastScannedDeviceMacAddress = null
    }

    override fun initWithService(service: MeshService, view: View) {
        // -1 is passed to the lookup when the arguments bundle or its DEVICE_TYPE_ID entry is
        // missing.
        mExpectedDeviceType =
            DeviceTypeInfoRepository.findDeviceTypeInfoById(
                arguments?.getInt(
                    DEVICE_TYPE_ID,
                    -1
                ) ?: -1
            )
    }

    /**
     * The preview, camera and detector live as long as the view. A code read before the service
     * is available fails in onBarcodeDetected and is dropped there.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val barcodeDetector = BarcodeDetector.Builder(requireContext()).setBarcodeFormats(Barcode.QR_CODE).build()
        // Detections arrive on the detector's own thread; onBarcodeDetected posts what it shows.
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems
                // When a frame holds several codes, only the one at index 0 is used.
                if (barcodes.size() > 0) {
                    onBarcodeDetected(barcodes.valueAt(0).rawValue)
                }
            }

            override fun release() {
            }
        })
        val cameraSource = CameraSource.Builder(requireContext(), barcodeDetector).setAutoFocusEnabled(true).build()
        mBarcodeDetector = barcodeDetector
        mCameraSource = cameraSource

        // The camera runs only while the preview surface exists.
        mCameraPreview = view.findViewById<SurfaceView>(R.id.camera_preview).apply {
            holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    try {
                        cameraSource.start(holder)
                    } catch (ex: Exception) {
                        // Without the camera (or its permission) nothing can be scanned.
                        mLogger.warning("Camera could not be started: ${ex.message}")
                    }
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // Paired with the start in surfaceCreated, so the camera is stopped whenever
                    // the surface goes away.
                    cameraSource.stop()
                }
            })
        }
    }

    override fun onDestroyView() {
        // Releases the detector as well.
        mCameraSource?.release()
        // Nulled so the fragment keeps no reference to a released source or to views of the
        // destroyed layout.
        mCameraSource = null
        mBarcodeDetector = null
        mCameraPreview = null
        super.onDestroyView()
    }

    private fun onBarcodeDetected(qrCodeData : String?) {
        if (qrCodeData.isNullOrBlank()) {
            return;
        }
        try {
            val device = mMeshService.processQRCodeData(qrCodeData, mExpectedDeviceType)
            // The comparison ignores letter case, so the same MAC address written in another case
            // counts as already scanned; a null last address lets any device through.
            if (device != null && !device.macAddress.equals(mLastScannedDeviceMacAddress, true)) {
                mLastScannedDeviceMacAddress = device.macAddress

                mMainHandler.post {
                    handleScannedDevice(device)
                }
            }
        }
        catch (ex: Exception) {
            // Any exception from processing is only logged, so the detector carries on with later
            // frames.
            mLogger.warning(ex.message)
        }
    }

    private fun handleScannedDevice(device : Device) {
        // The posted call can run after the fragment is detached; without a context no dialog can
        // be built.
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
            // A blank name closes the dialog without saving, and the address stays set, so the
            // same code is not offered again until resume.
            if (name.isBlank())
                return@setPositiveButton

            // Cleared before leaving, so a return to this fragment can scan the same device again.
            mLastScannedDeviceMacAddress = null
            device.name = name
            device.save()

            val intent = Intent(context, DeviceActivity::class.java)
            intent.putExtra(VAR_MAC_ADDRESS, device.macAddress)
            startActivity(intent)
            // The scanner's activity is finished, so going back from DeviceActivity does not
            // return to the scanner.
            activity?.finish()
        }
        // Cancel also clears the address, so the same code can be picked up again at once.
        builder.setNegativeButton(
            android.R.string.cancel
        ) { dialog, _ -> mLastScannedDeviceMacAddress = null }
        builder.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(deviceTypeId: Int) =
            QRCodeScannerFragment().apply {
                arguments = Bundle().apply {
                    putInt(DEVICE_TYPE_ID,deviceTypeId)
                }
            }
    }
}
