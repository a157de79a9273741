/*
 * Ties a light controller light on/off set to the pieces that carry it out: fresh element and
 * group jobs, the callback event type it belongs to, and a decoder that turns the reply into a
 * LightControlLightOnOffStatusImpl. The return types narrow the parent's, so callers holding this
 * class get the on/off job classes without a cast.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlLightOnOffStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetLightOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetLightOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlLightOnOffStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

import java.util.Set;

/**
 * Private side of LightControlLightOnOffSet: it is answered by a light on/off status.
 */
public abstract class LightControlLightOnOffSetPrivate extends LightControlPrivate {

    /**
     * Left abstract, like the three methods below, so each concrete request supplies its own model
     * identifiers and message flags.
     */
    public abstract Set<ModelIdentifier> getSupportedModelIdentifiers();

    public abstract ModelIdentifier getModelIdentifier();

    public abstract LightControlMessageFlags getFlags();

    public abstract void setFlags(LightControlMessageFlags flags);

    /**
     * Builds a new job on each call, so two sends never share one job object.
     */
    @Override
    public LightControlElementSetLightOnOffJob provideElementJob() {
        return new LightControlElementSetLightOnOffJob();
    }

    @Override
    public LightControlGroupSetLightOnOffJob provideGroupJob() {
        return new LightControlGroupSetLightOnOffJob();
    }

    @Override
    public LightControlCallback.EVENT_TYPE getEventType() {
        return LightControlCallback.EVENT_TYPE.MESH_LC_EVENT_LIGHT_ONOFF_STATUS;
    }

    /**
     * Hands the raw reply bytes straight to the status constructor. That constructor reads the
     * present state at offset 0, and the target state and remaining time only when there are at
     * least six bytes.
     */
    @Override
    public LightControlLightOnOffStatus createStatusFromResponse(LightControlClientResponse response) {
        return new LightControlLightOnOffStatusImpl(response.getData());
    }
}
