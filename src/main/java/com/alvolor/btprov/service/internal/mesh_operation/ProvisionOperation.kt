/*
 * Moves the device into the Configuring status and makes sure it is provisioned as a proxy node.
 * When a node is already known and the device advertises the mesh proxy service, the operation
 * succeeds at once. Otherwise a ProvisionerConnection for the context subnet provisions the device
 * and reports back through the callbacks below, which end the operation. On success the new node
 * is stored in context.node for later operations.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.alvolor.btprov.service.DeviceStatus
import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection
import com.belrinor.bluetoothmesh.adk.data_model.node.Node
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisionerConnection
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisioningCallback

import java.util.Date
import java.util.logging.Level

internal class ProvisionOperation(
    context: OperationContext
) : MeshOperation(context), ProvisioningCallback {

    /**
     * Captured when the operation is constructed, not when run starts, so error restores the
     * status from that moment.
     */
    private val mPreviousStatus = context.device.status

    override fun run() {

        val start = Date()

        context.device.status = DeviceStatus.Configuring
        mLogger.log(Level.INFO, "Previous status was ${mPreviousStatus}")

        if (context.node != null &&
            context.connectableDevice.hasService(ProxyConnection.MESH_PROXY_SERVICE)) {
            operationSuccess()
        } else {
            val provisioningConnection =
                ProvisionerConnection(context.connectableDevice, context.subnet)
            provisioningConnection.provisionAsProxy(this)
        }

        // Covers only the work done before run returns, not any later callback.
        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "ProvisionOperation duration: $duration")
    }

    override fun error(
        connectableDevice: ConnectableDevice,
        subnet: Subnet,
        errorType: ErrorType
    ) {
        // A status set meanwhile (the user's FactoryReset) is kept.
        if (context.device.status == DeviceStatus.Configuring) context.device.status = mPreviousStatus
        operationError()
    }

    override fun success(connectableDevice: ConnectableDevice, subnet: Subnet, node: Node?) {
        // A success without a node becomes an UNKNOWN error, which also restores the previous
        // status.
        node ?: return error(connectableDevice, subnet, ErrorType(ErrorType.TYPE.UNKNOWN))
        operationSuccess {
            context.node = node
        }
    }
}
