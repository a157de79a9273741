/*
 * Base for mesh steps chained by onSuccess and onError links. When a step is done, it calls
 * operationSuccess or operationError, which posts optional bookkeeping and then the matching next
 * step onto the context's handler.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import java.util.logging.Logger

abstract class MeshOperation(val context: OperationContext) {

    protected val mLogger: Logger = Logger.getLogger(javaClass.name)

    abstract fun run()

    var onNext: MeshOperation?
        get() {
            // Only a shared link counts as unconditional; links that differ read as null.
            return if (onSuccess == onError) {
                onSuccess
            } else {
                null
            }
        }
        set(value) {
            mLogger.info("Setting next unconditional operation to $value")
            onSuccess = value
            onError = value
        }

    var onSuccess: MeshOperation? = null
        set(value) {
            mLogger.info("Setting next operation in case of success to $value")
            field = value
        }

    var onError: MeshOperation? = null
        set(value) {
            mLogger.info("Setting next operation in case of error to $value")
            field = value
        }

    protected fun operationSuccess() {
        operationSuccess(null)
    }

    protected fun operationSuccess(block: (() -> Unit)?) {
        mLogger.info("Operation success, next operation: $onSuccess")
        // Posting defers the next step until the current callback returns and runs it on the
        // handler's thread. The block runs first, so the next step sees its updates. A null link
        // ends the chain.
        context.handler.post {
            block?.invoke()
            onSuccess?.run()
        }
    }

    protected fun operationError() {
        operationError(null)
    }

    protected fun operationError(block: (() -> Unit)?) {
        mLogger.info("Operation error, next operation: $onError")
        context.handler.post {
            block?.invoke()
            onError?.run()
        }
    }
}
