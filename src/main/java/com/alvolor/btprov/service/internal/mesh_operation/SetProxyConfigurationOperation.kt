/*
 * Switches the node's proxy feature on or off as the device type's mesh properties require. When
 * the type says nothing about proxying, the operation succeeds without contacting the node. The
 * status reported in the success callback is not checked.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl
import com.belrinor.bluetoothmesh.adk.configuration_control.SetNodeBehaviourCallback
import com.belrinor.bluetoothmesh.adk.data_model.node.Node

import java.util.Date
import java.util.logging.Level

internal class SetProxyConfigurationOperation (
    context: OperationContext
) : MeshOperation(context), SetNodeBehaviourCallback {

    override fun run() {

        val start = Date()

        val isProxy = context.device.typeInfo.meshProperties?.isProxy
        // The !! on context.node is reached only in this branch, so a missing node matters only
        // when a proxy setting exists.
        if (isProxy != null) {
            val config = ConfigurationControl(context.node!!)
            config.setProxy(isProxy, this)
        } else {
            operationSuccess()
        }

        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "SetProxyConfigurationOperation duration: $duration")
    }

    override fun error(node: Node, errorType: ErrorType) {
        operationError()
    }

    override fun success(node: Node, status: Boolean) {
        operationSuccess()
    }
}
