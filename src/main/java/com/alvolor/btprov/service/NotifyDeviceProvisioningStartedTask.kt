/*
 * A Runnable that tells each listener in the set that provisioning of the given device started.
 */
package com.alvolor.btprov.service

class NotifyDeviceProvisioningStartedTask(val listeners: Set<MeshServiceListener>, val device: Device) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onDeviceProvisioningStarted(this.device)
            }
        }
    }
