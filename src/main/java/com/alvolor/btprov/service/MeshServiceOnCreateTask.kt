/*
 * Runs the service's startup. It notifies listeners that loading began, then creates the mesh
 * library, settings, HTTP manager and device scanner. It reports loading finished and starts the
 * recurring service loop on the service handler.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.helpers.HandlerLoop
import com.alvolor.btprov.service.internal.BluetoothMeshLibrary
import com.alvolor.btprov.service.internal.DeviceScanner
import com.alvolor.btprov.service.internal.HTTPManager
import com.alvolor.btprov.service.internal.SettingsImpl

internal class MeshServiceOnCreateTask(private val service: MeshService) : Runnable {
        override fun run() {
            this.service.notifyOnLoading()

            this.service.mMeshLib = BluetoothMeshLibrary.instance
            this.service.settings = SettingsImpl()
            this.service.mHTTPManager = HTTPManager(this.service)
            this.service.mDeviceScanner = DeviceScanner(this.service, this.service.mHandler)
            // The scanner listener is attached before onLoaded is sent, so scan events reach the
            // service from then on.
            this.service.mDeviceScanner.addListener(this.service.mDeviceScannerListener)

            this.service.notifyOnLoaded()

            // A single context is created here and captured by the loop, so every tick shares its
            // state.
            val ctx = MeshService.ServiceLoopContext()
            this.service.mServiceLoop = HandlerLoop(this.service.mHandler, "MeshServiceLoop", 1000L) {
                this.service.serviceLoop(ctx)
            }

            this.service.mLogger.debug("Current replay size: ${this.service.mMeshLib.replaySize}.")
        }
    }
