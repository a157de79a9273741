/*
 * Describes a read of the light controller mode. The LC client is the sender, and the LC client
 * and server are the models allowed to answer. A new element or group job is made for each send.
 * Answers are recognised by the mode status event, and createStatusFromResponse wraps their
 * payload in LightControlModeStatusImpl. The class declares no fields, so instances are
 * interchangeable.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlModeStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetModeJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlModeStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the mode of a light controller.
 */
public class LightControlModeGet extends LightControlPrivate implements LightControlGetRequest {

    @Override
    public LightControlElementGetModeJob provideElementJob() {
        // A fresh job per call keeps concurrent sends of this request independent.
        return new LightControlElementGetModeJob();
    }

    @Override
    public LightControlGroupGetModeJob provideGroupJob() {
        return new LightControlGroupGetModeJob();
    }

    @Override
    public LightControlCallback.EVENT_TYPE getEventType() {
        // This tag separates mode replies from on/off and occupancy mode replies that come through
        // the same callback type.
        return LightControlCallback.EVENT_TYPE.MESH_LC_EVENT_MODE_STATUS;
    }

    @Override
    public LightControlModeStatus createStatusFromResponse(LightControlClientResponse response) {
        // The raw payload is handed over as is, and LightControlModeStatusImpl is left to
        // interpret it.
        return new LightControlModeStatusImpl(response.getData());
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A fresh set on each call; the sending client model is in it as well as the server.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.LightLCClient);
        modelIdentifiers.add(ModelIdentifier.LightLCServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // Fixed to the client model, which is also one of the models getSupportedModelIdentifiers
        // reports.
        return ModelIdentifier.LightLCClient;
    }
}
