/*
 * Sets the node's beacon type by sending a vendor message with opcode 2 and command 1 to the
 * matching vendor model found by initElement. The type is the single payload byte. The outcome
 * arrives through SetVendorElementStatusCallback and ends the operation.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.data_model.element.Element
import com.belrinor.bluetoothmesh.adk.data_model.group.Group
import com.belrinor.bluetoothmesh.adk.functionality_control.SetVendorElementStatusCallback
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel

import java.util.Date
import java.util.logging.Level

internal class SetBeaconTypeOperation(
    context: OperationContext
) : SetVendorElementStatusOperation(context), SetVendorElementStatusCallback {

    override fun run() {

        val start = Date()

        val element = initElement()
        // With no usable element or vendor model nothing can be sent, so the operation fails at
        // once.
        if (element == null) {
            operationError()

            return
        }

        // Falls back to 1 when the device type has no mesh properties or no beacon type; the
        // message is then 0xC2, the company identifier's low and high bytes, 0x01, 0x01.
        val beaconType: Int = context
            .device
            .typeInfo
            .meshProperties
            ?.beaconType
            ?: 1

        val message = createMeshMessage(2, 1, beaconType)
        element.setStatus(
            CompanyControlSetVendorModel(
                context.vendorModel,
                message,
                ControlValueSetVendorModel.FLAGS.REPLY
            ),
            this
        )

        val duration = Date().time - start.time
        mLogger.log(Level.INFO, "SetBeaconTypeOperation duration: $duration")

    }

    override fun error(element: Element, group: Group, errorType: ErrorType) {
        operationError()
    }

    override fun success(element: Element, group: Group) {
        operationSuccess()
    }
}
