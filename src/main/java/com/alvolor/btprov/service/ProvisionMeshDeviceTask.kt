/*
 * A Runnable that runs a provisioning operation and then notifies the service's listeners that
 * provisioning of the device started.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.mesh_operation.ProvisionOperation

internal class ProvisionMeshDeviceTask(val service: MeshService, val op: ProvisionOperation, val device: Device) : Runnable {
        override fun run() {
            // The start notification is sent only after op.run() returns.
            this.op.run()

            // Notify on provisioning start
            this.service.notifyDeviceProvisioningStarted(this.device)
        }
    }
