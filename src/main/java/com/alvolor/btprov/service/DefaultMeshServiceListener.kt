/*
 * Gives empty bodies to the MeshServiceListener callbacks for loading, device scans, connectable
 * device signals, provisioning start, failure and completion, restart requests and exceeded
 * configuring or factory reset, so an open subclass overrides only the ones it needs.
 */
package com.alvolor.btprov.service

open class DefaultMeshServiceListener : MeshServiceListener {
    override fun onLoading() {}
    override fun onLoaded() {}
    override fun onDeviceScanStarted() {}
    override fun onDeviceScanStopped() {}
    override fun onConnectableDeviceSignal(connectableDevice: BluetoothConnectableDevice, rssi: Int?) {}
    override fun onDeviceProvisioningStarted(dev: Device) {}
    override fun onDeviceProvisioningFailed(dev: Device) {}
    override fun onDeviceProvisioningCompleted(dev: Device) {}
    override fun onRestartRequired(reason: String) {}
    override fun onConfiguringExceeded(device: Device) {}
    override fun onFactoryResetExceeded(device: Device) {}
}
