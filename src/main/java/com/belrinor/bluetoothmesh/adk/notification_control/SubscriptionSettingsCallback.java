/*
 * Callback for subscription jobs that report one settings object: success receives the SIG model
 * and a single SubscriptionSettings, error an ErrorType; SubscriptionControl's set, add and remove
 * use it.
 */
package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

public interface SubscriptionSettingsCallback {

    void success(SigModel sigModel, SubscriptionSettings subscriptionSettings);
    void error(SigModel sigModel, ErrorType errorType);

}
