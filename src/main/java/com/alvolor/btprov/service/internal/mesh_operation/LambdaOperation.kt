/*
 * Runs a caller-supplied step on the context synchronously, then reports success once it returns.
 */
package com.alvolor.btprov.service.internal.mesh_operation

class LambdaOperation(
    context: OperationContext,
    private val mLambda: (OperationContext) -> Unit
) : MeshOperation(context) {

    override fun run() {
        mLambda(context)
        operationSuccess()
    }
}
