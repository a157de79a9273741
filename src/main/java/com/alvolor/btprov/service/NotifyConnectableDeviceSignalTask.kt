/*
 * A Runnable that reports a device's rssi to each listener in the set. A null rssi is passed on as
 * it is and marks a lost device.
 */
package com.alvolor.btprov.service

class NotifyConnectableDeviceSignalTask(val listeners: Set<MeshServiceListener>, val connectableDevice: BluetoothConnectableDevice, val rssi: Int?) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onConnectableDeviceSignal(this.connectableDevice, this.rssi)
            }
        }
    }
