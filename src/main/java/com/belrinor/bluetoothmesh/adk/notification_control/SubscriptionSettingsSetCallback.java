/*
 * Callback for subscription jobs that report several settings at once: success receives the SIG
 * model and a java.util.Set of SubscriptionSettings, error an ErrorType; SubscriptionControl's
 * read and clear use it.
 */
package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

import java.util.Set;

public interface SubscriptionSettingsSetCallback {

    void success(SigModel sigModel, Set<SubscriptionSettings> subscriptionSettings);
    void error(SigModel sigModel, ErrorType errorType);

}
