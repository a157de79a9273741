/*
 * Base for each kind of light control message. A subclass supplies the element and group jobs that
 * send it, the event type its replies carry, and how a reply becomes a status object.
 * matchResponse lets a caller pick out which reply belongs to this kind.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlResponse;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlElementJobBase;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.base.LightControlGroupJobBase;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

public abstract class LightControlPrivate {

    public abstract LightControlElementJobBase provideElementJob();
    public abstract LightControlGroupJobBase provideGroupJob();
    public abstract LightControlCallback.EVENT_TYPE getEventType();
    public abstract <T extends LightControlResponse> T createStatusFromResponse(LightControlClientResponse response);

    /**
     * Matches on event type alone; subclasses can narrow the match.
     */
    public boolean matchResponse(LightControlClientResponse response) {
        return response.getEventType() == getEventType();
    }

}
