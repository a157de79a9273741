/*
 * Opens a proxy connection to the context's connectable device and, on success, stores it in
 * context.connection. A failed attempt disconnects and posts run again to context.handler, so each
 * retry builds a new ProxyConnection. The counter shared by run and error caps the number of
 * attempts.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectionCallback
import com.belrinor.bluetoothmesh.adk.connectable_device.DisconnectionCallback
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection

import java.util.Date
import java.util.logging.Level

private const val MAX_CONNECTION_ATTEMPTS = 3

internal class ProxyConnectOperation(
    context: OperationContext
) : MeshOperation(context), ConnectionCallback {

    private var mConnectionAttempts = 0
    private lateinit var mProxyConnection: ProxyConnection

    private fun reconnect() {
        mProxyConnection.disconnect(object : DisconnectionCallback {
            override fun success(connectableDevice: ConnectableDevice) = handle()
            override fun error(connectableDevice: ConnectableDevice, errorType: ErrorType) =
                handle()

            private fun handle() {
                // Retries whether or not the disconnect succeeded, and does so on the handler
                // rather than inside the callback.
                context.handler.post(Runnable {
                    run()
                })
            }
        })
    }

    override fun run() {

        val start = Date()

        // Counted before connecting. With a maximum of 3, failures after attempts 1 and 2 retry,
        // and the failure after attempt 3 ends the operation with an error.
        mConnectionAttempts++
        mProxyConnection = ProxyConnection(context.connectableDevice)
        mProxyConnection.connectToProxy(this)

        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "ProxyConnectOperation duration: $duration")
    }

    override fun error(connectableDevice: ConnectableDevice, errorType: ErrorType) {
        if (mConnectionAttempts < MAX_CONNECTION_ATTEMPTS) {
            reconnect()
        } else {
            operationError()
        }
    }

    override fun success(connectableDevice: ConnectableDevice) {
        operationSuccess {
            context.connection = mProxyConnection
        }
    }
}
