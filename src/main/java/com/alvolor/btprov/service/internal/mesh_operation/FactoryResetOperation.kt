/*
 * Mesh operation that factory-resets the context's node and keeps the stored device in step. On
 * success it removes the node locally and wipes the device's node identifiers; on failure it marks
 * the device pending reset.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.alvolor.btprov.service.DeviceStatus
import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl
import com.belrinor.bluetoothmesh.adk.configuration_control.FactoryResetCallback
import com.belrinor.bluetoothmesh.adk.data_model.node.Node

class FactoryResetOperation(context: OperationContext) : MeshOperation(context), FactoryResetCallback {

    /**
     * Captured at construction rather than at run, so that a redundant save can be skipped on
     * error.
     */
    private val mDeviceStatus = context.device.status

    override fun run() {

        val node = context.node

        if (node == null) {
            // With no node there is nothing to reset, so the success path still clears and saves
            // the device.
            success(null)
            return
        }

        context.device.status = DeviceStatus.FactoryResetting

        ConfigurationControl(node).factoryReset(this)
    }

    override fun error(node: Node?, errorType: ErrorType?) {
        operationError {
            val device = context.device
            device.status = DeviceStatus.PendingFactoryReset
            // Example: a device that was already PendingFactoryReset when this operation was built
            // is not saved again.
            if (mDeviceStatus != device.status) {
                device.save()
            }
        }
    }

    override fun success(node: Node?) {

        operationSuccess {
            context.node?.removeOnlyFromLocalStructure()
            context.node = null

            val device = context.device
            device.status = DeviceStatus.FactoryReset
            device.nodeUUID = null
            device.nodeAddress = null
            device.save()
        }
    }
}
