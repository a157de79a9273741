/*
 * Carries a light control mode request: the mode to apply plus message flags, both replaceable
 * through setters after construction. getSupportedModelIdentifiers returns the light control
 * client and server models, and getModelIdentifier reports the client model.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.light_control.set;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMessageFlags;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.LightControlMode;
import com.belrinor.bluetoothmesh.adk.functionality_control.light_control.base.LightControlSetRequest;
import com.belrinor.bluetoothmesh.adk.internal.functionality_control.light_control.set.LightControlModeSetPrivate;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class LightControlModeSet extends LightControlModeSetPrivate implements LightControlSetRequest {

    private LightControlMode mode;
    /**
     * Default flags used when the one-argument constructor is called. The two-argument constructor
     * and setFlags replace it with the value they are given.
     */
    private LightControlMessageFlags flags = new LightControlMessageFlags();

    /**
     * @param mode enum
     */
    public LightControlModeSet(LightControlMode mode) {

        this.mode = mode;

    }

    /**
     * @param mode enum
     * @param flags converters for flags
     */
    public LightControlModeSet(LightControlMode mode, LightControlMessageFlags flags) {

        this.mode = mode;
        this.flags = flags;

    }

    public void setMode(LightControlMode mode) {
        this.mode = mode;
    }

    public LightControlMode getMode() {
        return mode;
    }

    @Override
    public void setFlags(LightControlMessageFlags flags) {
        this.flags = flags;
    }

    @Override
    public LightControlMessageFlags getFlags() {
        return flags;
    }

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // Built fresh on each call, so a caller that edits the returned set does not change what
        // later calls return.
        Set<ModelIdentifier> modelIdentifiers = new HashSet<>();
        modelIdentifiers.add(ModelIdentifier.LightLCClient);
        modelIdentifiers.add(ModelIdentifier.LightLCServer);

        return modelIdentifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        // Reports the client, which is also one of the two models in the supported set.
        return ModelIdentifier.LightLCClient;
    }

}
