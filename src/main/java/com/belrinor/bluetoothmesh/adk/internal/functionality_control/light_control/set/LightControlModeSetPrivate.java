/*
 * Ties a light controller mode set to its element and group jobs, to the mode status event type,
 * and to a decoder that turns the reply into a LightControlModeStatusImpl. The overrides narrow
 * the parent's return types to the mode job classes.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlModeStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

import java.util.Set;

/**
 * Private side of LightControlModeSet: it is answered by a mode status.
 */
public abstract class LightControlModeSetPrivate extends LightControlPrivate {

    /**
     * Stays abstract together with the flag accessors below; the concrete request fills these in.
     */
    public abstract Set<ModelIdentifier> getSupportedModelIdentifiers();

    public abstract ModelIdentifier getModelIdentifier();

    public abstract LightControlMessageFlags getFlags();

    public abstract void setFlags(LightControlMessageFlags flags);

    /**
     * Each call returns a fresh job, and nothing is reused between sends.
     */
    @Override
    public LightControlElementSetModeJob provideElementJob() {
        return new LightControlElementSetModeJob();
    }

    @Override
    public LightControlGroupSetModeJob provideGroupJob() {
        return new LightControlGroupSetModeJob();
    }

    @Override
    public LightControlCallback.EVENT_TYPE getEventType() {
        return LightControlCallback.EVENT_TYPE.MESH_LC_EVENT_MODE_STATUS;
    }

    /**
     * The mode status reads only byte 0 of the data, so any further bytes in the reply are
     * ignored.
     */
    @Override
    public LightControlModeStatus createStatusFromResponse(LightControlClientResponse response) {
        return new LightControlModeStatusImpl(response.getData());
    }
}
