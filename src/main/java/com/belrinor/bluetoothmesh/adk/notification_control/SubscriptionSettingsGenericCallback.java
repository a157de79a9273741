package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

/**
 * Result of the set, add and remove subscription calls, for SIG and vendor models alike.
 */
public interface SubscriptionSettingsGenericCallback {

    void success(Model model, SubscriptionSettings subscriptionSettings);
    void error(Model model, ErrorType errorType);

}
