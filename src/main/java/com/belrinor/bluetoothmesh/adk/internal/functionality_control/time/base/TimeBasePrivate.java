/*
 * Abstract base for one kind of time request: a subclass names the event type it answers to, sends
 * itself through a TimeClient, and builds its typed status from a response. matchResponse compares
 * a response's event type with getEventType, which is how a response is tied to this request
 * before createStatusFromResponse turns it into a status.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.time.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.time.base.TimeResponse;
import com.belrinor.bluetoothmesh.adk.internal.adapters.time.TimeClientResponse;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.TimeCallback;
import com.belrinor.bluetoothmesh.adk_low.TimeClient;

public abstract class TimeBasePrivate {

    public boolean matchResponse(TimeClientResponse response) {
        return response.getEventType() == getEventType();
    }

    public abstract TimeCallback.EVENT_TYPE getEventType();

    public abstract <T extends TimeResponse> T createStatusFromResponse(TimeClientResponse response);

    /**
     * Makes the TimeClient call that carries this request from the local time client model.
     */
    public abstract void send(TimeClient client, Model model, int serverAddress, int appKeyIndex) throws ApiException;
}
