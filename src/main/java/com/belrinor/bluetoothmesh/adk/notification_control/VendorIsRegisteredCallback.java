package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;

/**
 * Result of checking whether handlers are registered for a vendor model.
 */
public interface VendorIsRegisteredCallback {

    void success(VendorModel vendorModel, boolean isRegistered);
    void error(VendorModel vendorModel, ErrorType errorType);

}
