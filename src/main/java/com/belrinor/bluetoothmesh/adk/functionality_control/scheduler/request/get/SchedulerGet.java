/*
 * Describes a query asking which Scheduler Register entries are in use. It takes no arguments and
 * declares no fields, so any two instances behave the same. The scheduler client sends it, and the
 * scheduler client and server may answer. Each send gets a fresh element or group job, and the
 * reply's status is wrapped in SchedulerStatusImpl.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerStatusImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerGetGroupJob;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks which entries of the Scheduler Register are in use.
 */
public class SchedulerGet implements SchedulerGetRequest<SchedulerGet, SchedulerStatus> {

    @Override
    public SchedulerStatus createStatusFromResponse(SchedulerClientResponse response) {
        // Builds the in-use summary type, not the per-entry SchedulerActionImpl that
        // SchedulerActionGet and SchedulerActionSet produce.
        return new SchedulerStatusImpl(response.getStatus());
    }

    @Override
    public SchedulerGetElementJob getSchedulerElementJob() {
        // Each call creates a new job.
        return new SchedulerGetElementJob();
    }

    @Override
    public SchedulerGetGroupJob getSchedulerGroupJob() {
        return new SchedulerGetGroupJob();
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A new set per call with the client and the plain server, the same pair
        // SchedulerActionGet reports.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.SchedulerClient);
        modelIdentifiers.add(ModelIdentifier.SchedulerServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // The sender model is also one of the two supported models.
        return ModelIdentifier.SchedulerClient;
    }

    /**
     * Scheduler messages carry no generic state, so this is null.
     */
    @Override
    public GenericStateType getGenericStateType() {
        return null;
    }
}
