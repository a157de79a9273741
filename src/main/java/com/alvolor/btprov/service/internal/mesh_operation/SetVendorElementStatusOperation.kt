/*
 * Base for the operations shown here that send vendor messages. Each subclass calls initElement to
 * find the target model and group, then createMeshMessage to build the bytes, then setStatus on
 * the element that initElement returned.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.data_model.element.Element
import com.belrinor.bluetoothmesh.adk.data_model.group.Group
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel
import com.belrinor.bluetoothmesh.adk.functionality_control.ControlElement

import java.io.ByteArrayOutputStream

abstract class SetVendorElementStatusOperation (
    context: OperationContext
) : MeshOperation(context) {

    protected fun initElement(): ControlElement? {
        val node = context.node!!

        // Only the first element of context.node is searched; a node with no elements or no vendor
        // models yields null.
        val element: Element? = node.elements?.getOrNull(0)
        if (element?.vendorModels == null) {
            return null
        }

        // Matches on both the company identifier and the assigned model identifier, the latter
        // compared as Int.
        val vendorModel: VendorModel? =
            element.vendorModels!!.firstOrNull { vm ->
                vm.vendorCompanyIdentifier() == context.vendorModel.companyIdentifier &&
                vm.vendorAssignedModelIdentifier().toInt() == context.vendorModel.assignedModelIdentifier.toInt()
            }
        if (vendorModel == null) {
            return null
        }

        // Uses the first bound group; a model with no bound groups makes elementAt throw.
        val group: Group = vendorModel.bindedGroups.elementAt(0)
        return ControlElement(vendorModel.meshElement, group)
    }

    /**
     * Produces the opcode byte, two identifier bytes and the command byte, followed by each data
     * value. write keeps only the low 8 bits of every value.
     */
    protected fun createMeshMessage(opcode: Int, command: Int, vararg data: Int): ByteArray {

        val companyIdentifier = context.vendorModel.companyIdentifier
        val out = ByteArrayOutputStream()
        // Vendor opcode byte, then the company identifier in little-endian order
        out.write(opcode or 0xc0)
        out.write(companyIdentifier and 0xff)
        out.write((companyIdentifier shr 8) and 0xff)
        out.write(command)
        for (element in data.asIterable()) {
            out.write(element)
        }

        return out.toByteArray()
    }
}
