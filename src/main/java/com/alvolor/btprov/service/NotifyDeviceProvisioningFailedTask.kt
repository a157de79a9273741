/*
 * A Runnable that tells each listener in the set that provisioning of the given device failed.
 */
package com.alvolor.btprov.service

class NotifyDeviceProvisioningFailedTask(val listeners: Set<MeshServiceListener>, val device: Device) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onDeviceProvisioningFailed(this.device)
            }
        }
    }
