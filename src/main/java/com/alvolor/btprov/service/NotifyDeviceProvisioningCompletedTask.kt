/*
 * A Runnable that tells each listener in the set that provisioning of the given device completed.
 */
package com.alvolor.btprov.service

class NotifyDeviceProvisioningCompletedTask(val listeners: Set<MeshServiceListener>, val device: Device) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onDeviceProvisioningCompleted(this.device)
            }
        }
    }
