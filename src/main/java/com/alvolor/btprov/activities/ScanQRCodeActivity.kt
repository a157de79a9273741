/*
 * Shows the QR code scanner for the device type passed in the launching intent, but only once the
 * mesh service is available; a missing or negative type closes the activity instead.
 */
package com.alvolor.btprov.activities

import android.os.Bundle
import com.alvolor.btprov.DEVICE_TYPE_ID
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.internal.AppCompatActivityWithMeshService
import com.alvolor.btprov.fragments.QRCodeScannerFragment
import com.alvolor.btprov.service.MeshService

class ScanQRCodeActivity : AppCompatActivityWithMeshService() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qr_code)
    }

    override fun onServiceAvailable(service: MeshService) {
        // -1 is the default when the extra is absent, so absent and negative ids both finish.
        val deviceTypeId = intent.getIntExtra(DEVICE_TYPE_ID, -1)
        if (deviceTypeId < 0) {
            finish()
            return
        }

        this.transitionToFragment(R.id.placeholder, QRCodeScannerFragment.newInstance(deviceTypeId))
    }
}
