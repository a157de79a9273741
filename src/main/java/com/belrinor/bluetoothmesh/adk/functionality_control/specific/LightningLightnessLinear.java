/*
 * Tracks the linear lightness of a Light Lightness model. setLightness stores a value that
 * createGenericRequest packs into a two-byte LIGHTNESS_LINEAR request, and updateModel parses a
 * state of that kind back into the field. A matching target state in the same call also records
 * the target lightness and the remaining time. Requests name the client model, and the supported
 * set adds both server models.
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
 * Light Lightness linear.
 *
 */
public class LightningLightnessLinear implements ControlValueGetSigModel<LightningLightnessLinear>,
        ControlValueSetSigModel<LightningLightnessLinear> {

    private static final String TAG = LightningLightnessLinear.class.getSimpleName();
    private final GenericRequestType genericRequestType = GenericRequestType.LIGHTNESS_LINEAR;

    /**
     * Null until set or parsed; createGenericRequest returns null while it is.
     */
    private Integer lightness;
    /**
     * Written only together with remainingTime, when updateModel gets a matching target state of
     * two or more bytes.
     */
    private Integer targetLightness;
    private Integer remainingTime;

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
        return GenericStateType.LIGHTNESS_LINEAR;
    }

    @Override
    public GenericRequest createGenericRequest() {
        Logger.v(TAG, "createGenericRequest: with lightness " + lightness);
        if(lightness==null) return null;

        // Only lightness is sent; the target and remaining time come from replies alone.
        byte[] data = Utils.convertIntToUint16(lightness);

        return new GenericRequest(genericRequestType, data);
    }

    @Override
    public LightningLightnessLinear updateModel(GenericState state, GenericState targetState, Integer remainingTime) {
        Logger.v(TAG, "updateModel: with generic state " + state);
        if (state == null || state.getKind() != getGenericStateType()) {
            return null;
        }

        byte[] data = state.getData();
        // Fewer than two bytes returns null before lightness changes.
        if (data == null || data.length < 2) {
            return null;
        }

        lightness = Utils.convertUint16ToInt(data, 0);

        // Without a valid target state, lightness still updates but targetLightness and
        // remainingTime keep their older values. For example, a prior target of 500 stays readable
        // after a reply that carries none.
        if(targetState != null && targetState.getKind() == getGenericStateType() &&
                targetState.getData() != null && targetState.getData().length >= 2) {
            targetLightness = Utils.convertUint16ToInt(targetState.getData(),0);
            this.remainingTime = remainingTime;
        }

        return this;
    }

    /**
     * Get linear Lightness Lightness.
     *
     * @return Lightness value
     */
    public Integer getLightness() {
        return lightness;
    }

    /**
     * Set linear Lightness Lightness.
     *
     * @param lightness Lightness value
     */
    public void setLightness(Integer lightness) {
        this.lightness = lightness;
    }

    /**
     * Get target Lightness Lightness.
     *
     * @return Lightness value
     */
    public Integer getTargetLightness() {
        return targetLightness;
    }

    /** Get Remaining Time.
     * Value of the Remaining Time field of the message.
     *
     * @return Remaining time.
     */
    public Integer getRemainingTime() {
        return remainingTime;
    }
}
