/*
 * Holds the default lightness of a Light Lightness model. setLightness stores a value that
 * createGenericRequest packs into a two-byte LIGHTNESS_DEFAULT request, and updateModel parses a
 * received state of the same kind back into that field. The target state and remaining time passed
 * to updateModel are not used. Requests name the client model, while the supported set also lists
 * both server models.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.specific;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSigModel;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.set.ControlValueSetSigModel;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;
import com.belrinor.bluetoothmesh.adk_low.GenericRequest;
import com.belrinor.bluetoothmesh.adk_low.GenericRequestType;
import com.belrinor.bluetoothmesh.adk_low.GenericState;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;

import java.util.HashSet;
import java.util.Set;

/**
 * Light Lightness default.
 *
 */
public class LightningLightnessDefault implements ControlValueGetSigModel<LightningLightnessDefault>,
        ControlValueSetSigModel<LightningLightnessDefault> {

    private static final String TAG = LightningLightnessDefault.class.getSimpleName();
    private final GenericRequestType genericRequestType = GenericRequestType.LIGHTNESS_DEFAULT;

    /**
     * One field serves both directions, so a parsed reply overwrites a value set for sending.
     */
    private Integer lightness;

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        Set<ModelIdentifier> identifiers = new HashSet<>();
        identifiers.add(ModelIdentifier.LightLightnessServer);
        identifiers.add(ModelIdentifier.LightLightnessSetupServer);
        identifiers.add(ModelIdentifier.LightLightnessClient);
        return identifiers;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        return ModelIdentifier.LightLightnessClient;
    }

    @Override
    public GenericStateType getGenericStateType() {
        return GenericStateType.LIGHTNESS_DEFAULT;
    }

    @Override
    public GenericRequest createGenericRequest() {
        Logger.v(TAG, "createGenericRequest: with lightness " + lightness);
        // A null lightness yields no request, so setLightness must run first.
        if(lightness==null) return null;

        byte[] data = Utils.convertIntToUint16(lightness);

        return new GenericRequest(genericRequestType, data);
    }

    @Override
    public LightningLightnessDefault updateModel(GenericState state, GenericState targetState, Integer remainingTime) {
        Logger.v(TAG, "updateModel: with generic state " + state);
        // A missing state, or a state of another kind, returns null and keeps the previous
        // lightness.
        if (state == null || state.getKind() != getGenericStateType()) {
            return null;
        }

        return updateModel(state.getData());
    }

    private LightningLightnessDefault updateModel(byte[] data) {
        // Two bytes are needed for the 16-bit value at offset 0. Shorter data returns null with
        // the field unchanged, and extra bytes are ignored.
        if (data == null || data.length < 2) {
            return null;
        }

        lightness = Utils.convertUint16ToInt(data, 0);

        return this;
    }

    /**
     * Get default Lightness Lightness.
     *
     * @return Lightness value
     */
    public Integer getLightness() {
        return lightness;
    }

    /**
     * Set default Lightness Lightness.
     *
     * @param lightness Lightness value
     */
    public void setLightness(Integer lightness) {
        this.lightness = lightness;
    }

}
