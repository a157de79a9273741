/*
 * Reads the last lightness of a Light Lightness model from a received LIGHTNESS_LAST state. The
 * class implements only the get interface and builds no request, so setLightness changes the local
 * field and nothing else. updateModel overwrites that field with each valid reply and ignores its
 * target state and remaining time arguments.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.specific;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
import com.belrinor.bluetoothmesh.adk.functionality_control.base.get.ControlValueGetSigModel;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;
import com.belrinor.bluetoothmesh.adk_low.GenericState;
import com.belrinor.bluetoothmesh.adk_low.GenericStateType;

import java.util.HashSet;
import java.util.Set;

/**
 * Light Lightness last.
 *
 */
public class LightningLightnessLast implements ControlValueGetSigModel<LightningLightnessLast> {

    private static final String TAG = LightningLightnessLast.class.getSimpleName();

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
        return GenericStateType.LIGHTNESS_LAST;
    }

    @Override
    public LightningLightnessLast updateModel(GenericState state,
                                              GenericState targetState,
                                              Integer remainingTime) {
        Logger.v(TAG, "updateModel: with generic state " + state);
        // A null state, or a state of another kind, returns null and leaves lightness unchanged.
        if (state == null || state.getKind() != getGenericStateType()) {
            return null;
        }

        byte[] data = state.getData();
        // The 16-bit value needs two bytes. Fewer returns null before the field changes, and extra
        // bytes are ignored.
        if (data == null || data.length < 2) {
            return null;
        }

        lightness = Utils.convertUint16ToInt(data, 0);

        return this;
    }

    /**
     * Get last Lightness Lightness.
     *
     * @return Lightness value
     */
    public Integer getLightness() {
        return lightness;
    }

    /**
     * Set last Lightness Lightness.
     *
     * @param lightness Lightness value
     */
    public void setLightness(Integer lightness) {
        this.lightness = lightness;
    }

}
