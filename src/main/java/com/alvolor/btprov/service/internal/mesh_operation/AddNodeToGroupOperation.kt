/*
 * Mesh operation that binds the context's node to the context's group through NodeControl, then
 * turns the library's callback into the chain's success or error step.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.node_control.NodeControl
import com.belrinor.bluetoothmesh.adk.node_control.NodeControlCallback
import java.util.Date
import java.util.logging.Level

class AddNodeToGroupOperation(context: OperationContext) : MeshOperation(context), NodeControlCallback {

    override fun run() {

        val start = Date()
        // Throws if no node has been stored in the context yet.
        val node = context.node!!

        NodeControl(node).bind(context.group, this)

        val end = Date()
        val durationInMillis = end.time - start.time
        mLogger.log(Level.INFO, "AddNodeToGroupOperation duration: ${durationInMillis}")
    }

    override fun error(error: ErrorType?) {
        operationError()
    }

    override fun succeed() {
        operationSuccess()
    }
}
