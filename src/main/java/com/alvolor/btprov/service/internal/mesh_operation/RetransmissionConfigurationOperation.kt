/*
 * Writes the node's retransmission settings with the arguments 5 and 5 through
 * ConfigurationControl. The operation ends according to which callback the library invokes, and
 * the count and interval reported back are not checked.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl
import com.belrinor.bluetoothmesh.adk.configuration_control.NodeRetransmissionConfigurationCallback
import com.belrinor.bluetoothmesh.adk.data_model.node.Node

import java.util.Date
import java.util.logging.Level

internal class RetransmissionConfigurationOperation (
    context: OperationContext
) : MeshOperation(context), NodeRetransmissionConfigurationCallback {

    override fun run() {

        val start = Date()

        // Requires context.node to be set beforehand; if it is null, the !! throws a
        // NullPointerException.
        val config = ConfigurationControl(context.node!!)
        config.setRetransmissionConfiguration(5, 5, this)

        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "RetransmissionConfigurationOperation duration: $duration")
    }

    override fun error(node: Node, errorType: ErrorType) {
        operationError()
    }

    override fun success(node: Node, count: Int, interval: Int) {
        operationSuccess()
    }
}
