/*
 * Describes a read of one light controller property, chosen by the id given to the constructor.
 * The id is kept in the propertyID field that LightControlPropertyPrivate declares, which
 * LightControlPropertySet shares. The LC client is the sender, and the LC client and server may
 * answer. A new element or group job is made for each send. This class declares no event type or
 * status conversion of its own.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.get;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlGetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPropertyPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementGetPropertyJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupGetPropertyJob;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads one property of a light controller.
 */
public class LightControlPropertyGet extends LightControlPropertyPrivate implements LightControlGetRequest {

    /**
     * @param propertyId id of the property to read
     */
    public LightControlPropertyGet(int propertyId) {
        // Stored in the inherited field and read back by getPropertyId; no range check is made, so
        // any int is kept as given.
        this.propertyID = propertyId;
    }

    public int getPropertyId() {
        return propertyID;
    }

    @Override
    public LightControlElementGetPropertyJob provideElementJob() {
        // A new job per call, as with the other LC requests.
        return new LightControlElementGetPropertyJob();
    }

    @Override
    public LightControlGroupGetPropertyJob provideGroupJob() {
        return new LightControlGroupGetPropertyJob();
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A fresh set each call, so callers may change it freely.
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
