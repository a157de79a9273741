/*
 * Sends a soft reset request to the node's matching vendor model as a vendor message with opcode
 * 3, command 1 and no payload. When initElement finds no target, the operation fails at once. The
 * result from SetVendorElementStatusCallback ends the operation, and the element and group it
 * passes are ignored.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.data_model.element.Element
import com.belrinor.bluetoothmesh.adk.data_model.group.Group
import com.belrinor.bluetoothmesh.adk.functionality_control.SetVendorElementStatusCallback
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel

import java.util.Date
import java.util.logging.Level

internal class SoftResetOperation(
    context: OperationContext
) : SetVendorElementStatusOperation(context), SetVendorElementStatusCallback {

    override fun run() {

        val start = Date()

        val element = initElement()
        if (element == null) {
            operationError()

            return
        }

        // Yields four bytes: 0xC3, the company identifier's low and high bytes, then 0x01.
        val message = createMeshMessage(3, 1)
        element.setStatus(
            CompanyControlSetVendorModel(
                context.vendorModel, message, ControlValueSetVendorModel.FLAGS.REPLY
            ),
            this
        )

        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "SoftResetOperation duration: $duration")
    }

    override fun error(element: Element, group: Group, errorType: ErrorType) {
        operationError()
    }

    override fun success(element: Element, group: Group) {
        operationSuccess()
    }
}
