/*
 * Sets the node's relay feature when the device type has mesh properties, and otherwise succeeds
 * without sending anything. Any success callback counts as success, whatever status it carries.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl
import com.belrinor.bluetoothmesh.adk.configuration_control.SetNodeBehaviourCallback
import com.belrinor.bluetoothmesh.adk.data_model.node.Node

import java.util.Date
import java.util.logging.Level

internal class SetRelayConfigurationOperation (
    context: OperationContext
) : MeshOperation(context), SetNodeBehaviourCallback {

    override fun run() {

        val start = Date()

        val device = context.device
        val shouldHaveRelay = device.typeInfo.meshProperties != null
        if (shouldHaveRelay) {
            val isRelay = device.typeInfo.meshProperties!!.isRelay
            val config = ConfigurationControl(context.node!!)
            // Relay is turned on if either the type or the device's relayMode asks for it; for
            // example, isRelay false with relayMode true still sends true. The two 5s are passed
            // through unchanged.
            config.setRelay(
                isRelay || device.relayMode,
                5,5,
                this
            )
        } else {
            operationSuccess()
        }

        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "SetRelayConfigurationOperation duration: $duration")
    }

    override fun error(node: Node, errorType: ErrorType) {
        operationError()
    }

    override fun success(node: Node, status: Boolean) {
        operationSuccess()
    }
}
