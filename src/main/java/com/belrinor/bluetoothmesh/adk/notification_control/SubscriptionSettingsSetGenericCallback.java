package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.Model;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

import java.util.Set;

/**
 * Result of the get and clear subscription calls, for SIG and vendor models alike; success
 * receives the full set of settings.
 */
public interface SubscriptionSettingsSetGenericCallback {

    void success(Model model, Set<SubscriptionSettings> subscriptionSettings);
    void error(Model model, ErrorType errorType);

}
