package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.PublicationSettings;

/**
 * Result of reading the publication settings of a vendor model.
 */
public interface VendorPublicationSettingsCallback {

    void success(VendorModel vendorModel, PublicationSettings publicationSettings);
    void error(VendorModel vendorModel, ErrorType errorType);

}
