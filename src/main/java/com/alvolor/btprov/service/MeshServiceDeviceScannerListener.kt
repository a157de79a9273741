/*
 * Forwards every scanner event's signal strength to the service. On discovery it also clears
 * records that are marked Ok or Configured but whose device now advertises as unprovisioned.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.DeviceScanner

internal class MeshServiceDeviceScannerListener(val service: MeshService) : DeviceScanner.DeviceScannerListener {

    override fun onDeviceFound(connectableDevice: BluetoothConnectableDevice, device: Device?) {
        this.service.notifyConnectableDeviceSignal(connectableDevice, connectableDevice.rssi)

        // Locked records and records with other statuses are left unchanged.
        if (device != null && !device.locked) {
            when (device.status) {
                DeviceStatus.Ok,
                DeviceStatus.Configured -> {
                    // An unprovisioned advertisement contradicts the stored status, so the local
                    // node is dropped, the record is marked PendingRemoval, and it is saved.
                    if (connectableDevice.isUnprovisioned()) {
                        val node = this.service.mMeshLib.findNode(connectableDevice)
                        node?.removeOnlyFromLocalStructure()

                        device.status = DeviceStatus.PendingRemoval
                        device.save()

                        this.service.mLogger.warning("Device ${device.macAddress} was previously provisioned, resetting it's state to ${device.status}")
                    }
                }

                else -> { }
            }
        }
    }

    override fun onDeviceLost(connectableDevice: BluetoothConnectableDevice, device: Device?) {
        // A null signal tells listeners that the device is gone.
        this.service.notifyConnectableDeviceSignal(connectableDevice, null)
    }

}
