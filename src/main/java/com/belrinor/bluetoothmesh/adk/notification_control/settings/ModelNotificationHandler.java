package com.belrinor.bluetoothmesh.adk.notification_control.settings;

import com.belrinor.bluetoothmesh.adk.internal.adapters.generic.GenericClientResponse;

/**
 * Receives status notifications of a model the element was subscribed to.
 */
public interface ModelNotificationHandler {

    void notification(GenericClientResponse response);

}
