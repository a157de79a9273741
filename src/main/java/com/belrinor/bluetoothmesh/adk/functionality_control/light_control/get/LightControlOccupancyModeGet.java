/*
 * Describes a read of the light controller occupancy mode. It follows the same path as the other
 * fixed-state LC reads: the LC client sends, the LC client or server may answer, and each send
 * gets a new element or group job. The occupancy mode status event identifies a reply, and
 * createStatusFromResponse builds a LightControlOccupancyModeStatusImpl from its payload. No
 * fields are declared here, so one instance can serve repeated sends.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlOccupancyModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetOccupancyModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlOccupancyModeStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the occupancy mode of a light controller.
 */
public class LightControlOccupancyModeGet extends LightControlPrivate implements LightControlGetRequest {

    @Override
    public LightControlElementGetOccupancyModeJob provideElementJob() {
        // Returns a new job each time rather than a shared one.
        return new LightControlElementGetOccupancyModeJob();
    }

    @Override
    public LightControlGroupGetOccupancyModeJob provideGroupJob() {
        // The group job is likewise created new per call, so one group send leaves no state behind
        // for the next.
        return new LightControlGroupGetOccupancyModeJob();
    }

    @Override
    public LightControlCallback.EVENT_TYPE getEventType() {
        // Replies carry this occupancy mode tag, which is distinct from the mode and on/off tags.
        return LightControlCallback.EVENT_TYPE.MESH_LC_EVENT_OM_STATUS;
    }

    @Override
    public LightControlOccupancyModeStatus createStatusFromResponse(LightControlClientResponse response) {
        // Payload bytes pass straight into the status object; their layout is read by
        // LightControlOccupancyModeStatusImpl, not here.
        return new LightControlOccupancyModeStatusImpl(response.getData());
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // Built new on every call, holding the two LC models.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.LightLCClient);
        modelIdentifiers.add(ModelIdentifier.LightLCServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // The same client model appears in the supported set above.
        return ModelIdentifier.LightLCClient;
    }
}
