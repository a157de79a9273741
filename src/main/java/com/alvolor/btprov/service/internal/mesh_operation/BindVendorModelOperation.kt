/*
 * Mesh operation that logs every vendor and SIG model on each element of the node, then binds one
 * vendor model to the context's group. The model is chosen by matching both the company and the
 * assigned identifiers against the context's local vendor model. The binder's callback then
 * advances the chain.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.data_model.group.Group
import com.belrinor.bluetoothmesh.adk.data_model.model.Model
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel
import com.belrinor.bluetoothmesh.adk.functionality_binder.FunctionalityBinder
import com.belrinor.bluetoothmesh.adk.functionality_binder.FunctionalityBinderCallback
import java.util.Date
import java.util.logging.Level

class BindVendorModelOperation(context: OperationContext) : MeshOperation(context),
    FunctionalityBinderCallback {

    override fun run() {

        val start = Date()
        val node = context.node!!

        node.elements.forEach { element ->
            mLogger.info("Vendor Models of element ${element.address}:")
            element.vendorModels.forEach { vendorModel ->
                mLogger.info(
                    "Vendor model, id: ${vendorModel.id} -> Name: ${vendorModel.name}, ModelId: ${vendorModel.vendorAssignedModelIdentifier()}, CompanyId: ${vendorModel.vendorCompanyIdentifier()}"
                )

            }

            element.sigModels.forEach { sigModel ->
                mLogger.info(
                    "SIG model, id: ${sigModel.id} -> Name: ${sigModel.name}"
                )
            }

        }

        // Find the matching vendor model on the first element and bind it to the selected group
        val vendorModel: VendorModel? =
            node.elements?.getOrNull(0)?.vendorModels?.find { model ->
                model.vendorCompanyIdentifier() == context.vendorModel.companyIdentifier
                        && model.vendorAssignedModelIdentifier() == context.vendorModel.assignedModelIdentifier
            }

        // Reached when there are no elements or no match. A matching model on any element after
        // the first is never found, and this path logs no duration.
        if (vendorModel == null) {
            operationError()
            return
        }

        // The duration logged next covers the model listing plus the bindModel call itself. The
        // outcome reaches the chain only through the callbacks below.
        FunctionalityBinder(context.group).bindModel(vendorModel, this)

        val end = Date()
        val durationInMillis = end.time - start.time
        mLogger.log(Level.INFO, "BindVendorModelOperation duration: ${durationInMillis}")
    }

    /**
     * The models, group and error type are dropped, so the next operation cannot tell why binding
     * failed.
     */
    override fun error(models: MutableList<Model>?, group: Group?, error: ErrorType) {
        operationError()
    }

    override fun succeed(models: MutableList<Model>?, group: Group?) {
        operationSuccess()
    }
}
