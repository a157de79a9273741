package com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response;

import com.belrinor.bluetoothmesh.adk_low.PublishParameters;

/**
 * What the stack reported for a vendor model: whether its handlers are registered, or its
 * publication parameters. Each adapter call fills only the field it asked for.
 */
public class VendorNotificationResponse {

    private boolean areHandlersRegistered;
    private PublishParameters publishParameters;

    public boolean areHandlersRegistered() {
        return areHandlersRegistered;
    }

    public void setAreHandlersRegistered(boolean areHandlersRegistered) {
        this.areHandlersRegistered = areHandlersRegistered;
    }

    public PublishParameters getPublishParameters() {
        return publishParameters;
    }

    public void setPublishParameters(PublishParameters publishParameters) {
        this.publishParameters = publishParameters;
    }
}
