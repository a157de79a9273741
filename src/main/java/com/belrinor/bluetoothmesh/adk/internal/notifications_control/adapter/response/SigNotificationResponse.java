package com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response;

import com.belrinor.bluetoothmesh.adk_low.PublishParameters;

/**
 * What a node reported for a SIG notification request: publication parameters for publication
 * requests, subscribed addresses for subscription requests. The other field stays null.
 */
public class SigNotificationResponse {

    private PublishParameters parameters;
    private int[] addresses;

    public PublishParameters getParameters() {
        return parameters;
    }

    public void setParameters(PublishParameters parameters) {
        this.parameters = parameters;
    }

    public int[] getAddresses() {
        return addresses;
    }

    public void setAddresses(int[] addresses) {
        this.addresses = addresses;
    }
}
