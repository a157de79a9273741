/*
 * Carries a light control occupancy mode request: the occupancy mode to apply plus message flags,
 * both replaceable through setters after construction. getSupportedModelIdentifiers returns the
 * light control client and server models, and getModelIdentifier reports the client model.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlOccupancyMode;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.set.LightControlOccupancyModeSetPrivate;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class LightControlOccupancyModeSet extends LightControlOccupancyModeSetPrivate implements LightControlSetRequest {

    private LightControlOccupancyMode mode;
    /**
     * Default flags for the one-argument constructor. The two-argument constructor and setFlags
     * overwrite this field with the value passed in.
     */
    private LightControlMessageFlags flags = new LightControlMessageFlags();

    public LightControlOccupancyModeSet(LightControlOccupancyMode mode) {

        this.mode = mode;

    }

    public LightControlOccupancyModeSet(LightControlOccupancyMode mode, LightControlMessageFlags flags) {

        this.mode = mode;
        this.flags = flags;

    }

    public void setMode(LightControlOccupancyMode mode) {
        this.mode = mode;
    }

    public LightControlOccupancyMode getMode() {
        return mode;
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A new set on every call, so edits to a returned set never carry into the next call.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.LightLCClient);
        modelIdentifiers.add(ModelIdentifier.LightLCServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // Reports the client, which is one of the two models in the supported set.
        return ModelIdentifier.LightLCClient;
    }

    @Override
    public void setFlags(LightControlMessageFlags flags) {
        this.flags = flags;
    }

    @Override
    public LightControlMessageFlags getFlags() {
        return flags;
    }

}
