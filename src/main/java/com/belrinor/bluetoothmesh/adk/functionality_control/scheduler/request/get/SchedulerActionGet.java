/*
 * Describes a read of one Scheduler Register entry, chosen by an index fixed at construction. The
 * scheduler client is the sender, and the scheduler client and server may answer. Each send gets a
 * new element or group job. The reply's status is turned into a SchedulerActionImpl, the same type
 * SchedulerActionSet builds. The type parameters tie the request to SchedulerActionStatus, so
 * callers receive a typed entry.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.request.get;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.scheduler.response.SchedulerActionStatus;
import com.belrinor.bluetoothmesh.adk.internal.adapters.scheduler.response.SchedulerClientResponse;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.SchedulerActionImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionGetElementJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.scheduler.jobs.SchedulerActionGetGroupJob;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads one entry of the Scheduler Register.
 */
public class SchedulerActionGet implements SchedulerGetRequest<SchedulerActionGet, SchedulerActionStatus> {

    /**
     * Set only in the constructor and never changed; no range check is made, so any int is kept as
     * given.
     */
    private int index;

    /**
     * @param index index of the entry in the Scheduler Register
     */
    public SchedulerActionGet(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public SchedulerActionStatus createStatusFromResponse(SchedulerClientResponse response) {
        // Reads the response's getStatus part, where the light control requests read getData.
        return new SchedulerActionImpl(response.getStatus());
    }

    @Override
    public SchedulerActionGetElementJob getSchedulerElementJob() {
        // A new job each call, so repeated reads share no job state.
        return new SchedulerActionGetElementJob();
    }

    @Override
    public SchedulerActionGetGroupJob getSchedulerGroupJob() {
        return new SchedulerActionGetGroupJob();
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A fresh set on each call. It holds the plain scheduler server, where SchedulerActionSet
        // lists the setup server instead.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.SchedulerClient);
        modelIdentifiers.add(ModelIdentifier.SchedulerServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // The sender is the client model, which is also in the supported set.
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
