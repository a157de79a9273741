/*
 * Holder that hands a local vendor model, payload bytes and flags to the library's vendor
 * set-control interface, returning each value as given.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetVendorModel

class CompanyControlSetVendorModel(
    private val mLocalVendorModel: LocalVendorModel,
    private val mData: ByteArray,
    private val mFlags: ControlValueSetVendorModel.FLAGS
) : ControlValueSetVendorModel {
    override fun getLocalVendorModel(): LocalVendorModel {
        return mLocalVendorModel
    }

    override fun getFlags(): ControlValueSetVendorModel.FLAGS {
        return mFlags
    }

    /**
     * Returns the same array that was passed in, so later changes made by the caller show here.
     */
    override fun getData(): ByteArray {
        return mData
    }
}
