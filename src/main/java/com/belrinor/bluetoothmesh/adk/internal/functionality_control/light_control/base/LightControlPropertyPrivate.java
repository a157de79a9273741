/*
 * Specializes the base for property messages. Every property reply arrives as a property status
 * event, so replies are told apart by the property ID parsed from their data.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base;

import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlPropertyStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlPropertyStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

public abstract class LightControlPropertyPrivate extends LightControlPrivate {

    /**
     * Zero makes matchResponse accept any property status reply, whatever its ID.
     */
    protected int propertyID;

    @Override
    public LightControlCallback.EVENT_TYPE getEventType() {
        return LightControlCallback.EVENT_TYPE.MESH_LC_EVENT_PROPERTY_STATUS;
    }

    @Override
    public boolean matchResponse(LightControlClientResponse response) {
        // The reply data is parsed into a status only to read its ID. For example, propertyID 5
        // accepts a reply carrying ID 5, while propertyID 0 accepts any property reply.
        return response.getEventType() == getEventType()
                && (new LightControlPropertyStatusImpl(response.getData()).getPropertyId() == propertyID
                || propertyID == 0);
    }

    @Override
    public LightControlPropertyStatus createStatusFromResponse(LightControlClientResponse response) {
        return new LightControlPropertyStatusImpl(response.getData());
    }

}
