/*
 * Provisioning completion step: copies the node's primary element address and UUID onto the
 * device, marks it Configured and saves it.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.mesh_operation.OperationContext

internal object ProvisionCompletionHandler : Function1<OperationContext, Unit> {
        override fun invoke(ctx: OperationContext) {
            val device = ctx.device

            // ctx.node must be set by now, or the non-null assertion throws.
            device.nodeAddress = ctx.node!!.primaryElementAddress
            device.nodeUUID = ctx.node!!.uuid

            device.status = DeviceStatus.Configured
            device.save()
        }
    }
