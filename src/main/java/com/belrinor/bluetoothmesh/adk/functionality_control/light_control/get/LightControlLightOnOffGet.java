/*
 * Describes a light controller on/off read as a request object. It names the local LC client as
 * the sending model and the LC client and server as models that can answer. For each send it hands
 * out a new element job or group job. It names the low-level event that marks an answer, and
 * createStatusFromResponse turns that answer's payload into the typed status. The class declares
 * no fields, so one instance can be sent many times.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlGetRequest;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.status.LightControlLightOnOffStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.light_control.LightControlClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetLightOnOffJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.status.LightControlLightOnOffStatusImpl;
import com.belrinor.bluetoothmesh.adk_low.LightControlCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the light on/off state of a light controller.
 */
public class LightControlLightOnOffGet extends LightControlPrivate implements LightControlGetRequest {

    @Override
    public LightControlElementGetOnOffJob provideElementJob() {
        // Each call builds a new job, so two sends never share one job object.
        return new LightControlElementGetOnOffJob();
    }

    @Override
    public LightControlGroupGetLightOnOffJob provideGroupJob() {
        return new LightControlGroupGetLightOnOffJob();
    }

    @Override
    public LightControlCallback.EVENT_TYPE getEventType() {
        // Responses tagged with this event belong to this request; the mode and occupancy mode
        // reads use their own tags.
        return LightControlCallback.EVENT_TYPE.MESH_LC_EVENT_LIGHT_ONOFF_STATUS;
    }

    @Override
    public LightControlLightOnOffStatus createStatusFromResponse(LightControlClientResponse response) {
        // The payload bytes go to the status class unchanged; any decoding of them happens there.
        return new LightControlLightOnOffStatusImpl(response.getData());
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A new set is built on each call, so a caller that changes the returned set does not
        // affect later calls.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.LightLCClient);
        modelIdentifiers.add(ModelIdentifier.LightLCServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        return ModelIdentifier.LightLCClient;
    }
}
