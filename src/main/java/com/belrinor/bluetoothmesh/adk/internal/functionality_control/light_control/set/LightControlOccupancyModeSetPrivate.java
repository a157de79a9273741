/*
 * Ties a light controller occupancy mode set to its element and group jobs, to the occupancy mode
 * status event type, and to a decoder that builds a LightControlOccupancyModeStatusImpl from the
 * reply. The covariant returns let callers get the occupancy mode job classes without casting.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlOccupancyModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlOccupancyModeStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

import java.util.Set;

/**
 * Private side of LightControlOccupancyModeSet: it is answered by an occupancy mode status.
 */
public abstract class LightControlOccupancyModeSetPrivate extends LightControlPrivate {

    /**
     * Abstract here, with the flag accessors below, for the concrete request to supply.
     */
    public abstract Set<ModelIdentifier> getSupportedModelIdentifiers();

    public abstract ModelIdentifier getModelIdentifier();

    public abstract LightControlMessageFlags getFlags();

    public abstract void setFlags(LightControlMessageFlags flags);

    /**
     * A new job is created per call, so no state carries over from an earlier send.
     */
    @Override
    public LightControlElementSetOccupancyModeJob provideElementJob() {
        return new LightControlElementSetOccupancyModeJob();
    }

    @Override
    public LightControlGroupSetOccupancyModeJob provideGroupJob() {
        return new LightControlGroupSetOccupancyModeJob();
    }

    /**
     * This event type is distinct from the on/off and mode requests, which use their own status
     * events.
     */
    @Override
    public LightControlCallback.EVENT_TYPE getEventType() {
        return LightControlCallback.EVENT_TYPE.MESH_LC_EVENT_OM_STATUS;
    }

    /**
     * Only the first byte of the data is used; its unsigned value indexes
     * LightControlOccupancyMode.values().
     */
    @Override
    public LightControlOccupancyModeStatus createStatusFromResponse(LightControlClientResponse response) {
        return new LightControlOccupancyModeStatusImpl(response.getData());
    }
}
