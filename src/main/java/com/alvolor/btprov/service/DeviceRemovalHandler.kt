package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.HTTPManager
import kotlin.jvm.internal.Ref

// The handler will set the status of the device according to the result.
// If the server already reports the device as deleted, or the removal
// succeeds, it sets the status to PendingFactoryReset. If the removal
// fails it sets the status to PendingRemoval.


internal class DeviceRemovalHandler(
    private val dev: Device,
    private val service: MeshService,
    private val isProvisioningInProgress: Ref.BooleanRef,
    private val ctx: MeshService.ServiceLoopContext
) :
    Function2<HTTPManager.ErrorDescription?, HTTPManager.DeletionStatus?, Unit> {
    /**
     * Handles the answer to a deletion status query. Only an error-free answer reporting the
     * device as deleted skips the removal request. Every other answer, including an error, falls
     * through and asks the server to remove the device.
     */
    override fun invoke(
            ed: HTTPManager.ErrorDescription?,
            ds: HTTPManager.DeletionStatus?
         ) {
        if (ed == null) {
            if (ds?.deleted == true) {
                // The server already removed the device, so start the factory reset right away.
                service.mLogger.severe("Device has been removed from with CONNECT Box, starting factory reset in app")
                dev.status = DeviceStatus.PendingFactoryReset
                dev.save()
                dev.locked = false
                return
            }
        }

        service.mHTTPManager.deviceRemoved(dev) { ed ->
            if (ed == null) {
                // Removal on the server succeeded, continue with the factory reset.
                dev.status = DeviceStatus.PendingFactoryReset
                dev.save()
            } else {
                dev.status = DeviceStatus.PendingRemoval
            }

            // The device is unlocked on success and on failure alike.
            dev.locked = false

            // Only a failed removal is logged and reported to the loop context.
            ed?.let {
                service.mLogger.severe("Failed to remove device ${dev.macAddress} on remote server: ${it.message}")

                // Notify about mesh devices that failed remove operation
                ctx.onOperationFailure(dev)
            }
        }
    }
}
