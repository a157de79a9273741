/*
 * Describes a write of one light controller property: an id, raw value bytes and message flags.
 * The id is kept in the propertyID field inherited from LightControlPropertyPrivate. The flags
 * start as a default LightControlMessageFlags and can be replaced by the three-argument
 * constructor or by setFlags. The LC client is the sender, the LC client and server may answer,
 * and each send gets a new element or group job.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.base.LightControlPropertyPrivate;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlElementSetPropertyJob;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.jobs.LightControlGroupSetPropertyJob;

import java.util.HashSet;
import java.util.Set;

/**
 * Writes one property of a light controller.
 */
public class LightControlPropertySet extends LightControlPropertyPrivate implements LightControlSetRequest {

    /**
     * Raw property value as sent, not copied.
     */
    private byte[] propertyValue;
    /**
     * Set at declaration, so the two-argument constructor leaves a default in place; the
     * three-argument constructor overwrites it.
     */
    private LightControlMessageFlags flags = new LightControlMessageFlags();

    /**
     * @param propertyId id of the property to write
     * @param propertyValue raw property value
     */
    public LightControlPropertySet(int propertyId, byte[] propertyValue) {
        this.propertyID = propertyId;
        // A null or empty array is stored as is; nothing here checks its length against the
        // property.
        this.propertyValue = propertyValue;
    }

    public LightControlPropertySet(int propertyId, byte[] propertyValue, LightControlMessageFlags flags) {
        // The two-argument constructor runs first to set the id and the value, and the default
        // flags are then replaced; a null argument is stored as null.
        this(propertyId, propertyValue);
        this.flags = flags;
    }

    public int getPropertyId() {
        return propertyID;
    }

    public byte[] getPropertyValue() {
        // Returns the array the request holds, so a caller's changes to it show up in later calls.
        return propertyValue;
    }

    @Override
    public LightControlElementSetPropertyJob provideElementJob() {
        return new LightControlElementSetPropertyJob();
    }

    @Override
    public LightControlGroupSetPropertyJob provideGroupJob() {
        return new LightControlGroupSetPropertyJob();
    }

    @Override
    public LightControlMessageFlags getFlags() {
        return flags;
    }

    @Override
    public void setFlags(LightControlMessageFlags flags) {
        // Replaces the whole flags object; null is not rejected.
        this.flags = flags;
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A fresh set on each call, holding both LC models.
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
