package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.HTTPManager

import kotlin.jvm.internal.Ref

/**
 * Handles the remote deletion result for dev; every path ends by clearing dev.locked.
 */
internal class ServiceLoopDeletionCallback(private val dev: Device, private val service: MeshService, private val isProvisioningInProgress: Ref.BooleanRef, private val ctx: MeshService.ServiceLoopContext) : (HTTPManager.ErrorDescription?, HTTPManager.DeletionStatus?) -> Unit {

        override fun invoke(description: HTTPManager.ErrorDescription?, status: HTTPManager.DeletionStatus?) {
            // Removal needs both no error and a status reporting deleted.
            if (description == null && status?.deleted == true) {
                // Deleted successfully from remote server, remove from phone
                this.service.mLogger.severe("Device has been removed from with CONNECT Box, starting removal in app")
                this.dev.status = DeviceStatus.PendingRemoval
                this.dev.save()
                this.dev.locked = false
                return
            }

            // Any other outcome, such as an error or a device that wasn't
            //   deleted, re-adds the device on the remote server.
            this.service.mHTTPManager.deviceAdded(this.dev) {
                description ->
                if (description == null) {
                    // Success, update status
                    // -----------------------
                    this.dev.status = DeviceStatus.Ok
                    this.dev.save()
                } else {
                    // Failure, put device back to "configured" state
                    // ----------------------------------------------
                    this.dev.status = DeviceStatus.Configured
                    this.dev.save()
                }

                // Unlock operation on specified device
                this.dev.locked = false

                // If failure, report it
                if (description != null) {
                    this.service.mLogger.severe("Failed to save device ${this.dev.macAddress} on remote server: ${description.message}")

                    // onOperationFailure is reached only after the device has been unlocked.
                    this.ctx.onOperationFailure(this.dev)
                }
            }
        }
    }
