package com.alvolor.btprov.service

/**
 * Callbacks from the mesh service to the host application. They cover data loading, scanning,
 * device signals and provisioning progress. They also report devices that exceeded their retry
 * limits and need user action.
 */
interface MeshServiceListener {
    /**
     * This event will be called when the service detects
     * changes in its state and all current data has been
     * loaded into memory. CONNECT Box application should
     * be ready to proceed.
     */
    fun onLoaded()

    /**
     * This event will be called when the service detects
     * changes in its state and started to load all changes
     * from database. CONNECT Box application should switch
     * to waiting UI mode.
     */
    fun onLoading()

    /**
     * This event will be called when a Bluetooth device
     * signal is detected by app. This signal might be Bluetooth
     * mesh provisioning service, device name etc -
     * [connectableDevice].
     *
     * [rssi] will be set only by Bluetooth mesh provisioning
     * events.
     */
    fun onConnectableDeviceSignal(
        connectableDevice: BluetoothConnectableDevice,
        rssi: Int?
    )

    /**
     * Report when device scanning begins and ends.
     */
    fun onDeviceScanStarted()
    fun onDeviceScanStopped()

    /**
     * This event will be called when a Bluetooth mesh device provisioning starts
     * on underlying service. The service considers a Bluetooth mesh device in
     * provisioning state when it extracts Provisioning [MeshProvisioningService]
     * from Bluetooth packets advertised by the device. All information that can
     * be extracted by [MeshProvisioningService] is within the [dev].
     */
    fun onDeviceProvisioningStarted(dev: Device)

    /**
     * This event will be called when a Bluetooth mesh device provisioning completes
     * on underlying service. The service considers a Bluetooth mesh device in
     * provisioned state when it intercepts generation of [OnboardedDevice]. In some
     * cases, this event will be raised when [onDeviceProvisioningFailed] was raised
     * before, because of some low level driver issues, it still completed
     * successfully.
     */
    fun onDeviceProvisioningCompleted(dev: Device)

    /**
     * This event will be called when a Bluetooth mesh device provisioning falls/crashes
     * on underlying service. The service considers that a Bluetooth mesh device
     * provisioning failed when mesh network state fails to change. The network needs
     * to be rescanned to detect if device was finally provisioned.
     */
    fun onDeviceProvisioningFailed(dev: Device)

    /**
     * This event notifies the host application that service needs to be restarted.
     * The [reason] field contains human readable information about why.
     */
    fun onRestartRequired(reason: String)

    /**
     * This event notifies the host application that given [device] reached
     * limit of retries to remove device from mesh and it requires user action.
     */
    fun onFactoryResetExceeded(device: Device)

    /**
     * This event notifies the host application that given [device] reached
     * limit of retries to configure and it requires user action.
     */
    fun onConfiguringExceeded(device: Device)
}
