/*
 * Closes the proxy connection held in context.connection and clears that field once the disconnect
 * reports back, whether it succeeded or failed.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice
import com.belrinor.bluetoothmesh.adk.connectable_device.DisconnectionCallback

import java.util.Date
import java.util.logging.Level

internal class ProxyDisconnectOperation (
    context: OperationContext
) : MeshOperation(context), DisconnectionCallback {

    override fun run() {
        val start = Date()

        val connection = context.connection
        if (connection == null) {
            // With no connection the error is posted to context.handler, so operationError runs
            // after run has returned rather than inside it.
            context.handler.post(Runnable {
                operationError()
            })

            return
        }

        connection.disconnect(this)

        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "ProxyDisconnectOperation duration: $duration")
    }

    override fun error(connectableDevice: ConnectableDevice, errorType: ErrorType) {
        // Cleared on failure too, so later operations never reuse this connection.
        operationError {
            context.connection = null
        }
    }

    override fun success(connectableDevice: ConnectableDevice) {
        operationSuccess {
            context.connection = null
        }
    }
}
