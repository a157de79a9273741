package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;

/**
 * Result of registering or unregistering the settings of a vendor model.
 */
public interface VendorRegistrationCallback {

    void success(VendorModel vendorModel);
    void error(VendorModel vendorModel, ErrorType errorType);

}
