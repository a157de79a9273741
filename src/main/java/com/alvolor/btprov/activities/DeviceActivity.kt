/*
 * Shows one mesh device: once MeshService is available, it looks up the device by the MAC address
 * passed in the intent, then places DeviceDetailsFragment in the placeholder, or finishes if no
 * device matches.
 */
package com.alvolor.btprov.activities

import android.os.Bundle

import com.alvolor.btprov.R
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.internal.AppCompatActivityWithMeshService
import com.alvolor.btprov.fragments.DeviceDetailsFragment
import com.alvolor.btprov.service.MeshService

class DeviceActivity : AppCompatActivityWithMeshService() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device)
    }

    override fun onServiceAvailable(service: MeshService) {
        // The !! throws if the launching intent lacks this extra.
        val macAddress = intent.getStringExtra(VAR_MAC_ADDRESS)!!
        val device = service.findDevice(macAddress)
        if (device == null) {
            finish()
            return
        }
        transitionToFragment(R.id.placeholder, DeviceDetailsFragment.newInstance(macAddress))
    }

}
