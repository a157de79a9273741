/*
 * Decodes a CTL_LIGHTNESS_TEMPERATURE state report into the current lightness and temperature.
 * When a matching target state comes with it, the target values and remaining transition time are
 * decoded too. It only reads state and builds no request, so the two setters change nothing but
 * this local copy.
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
 * Light Lightness CTL model functionality used to get the states combined of lightness and color temperature.
 */
public class LightningCTLGet implements ControlValueGetSigModel<LightningCTLGet> {

    private static final String TAG = LightningCTLGet.class.getSimpleName();

    private Integer targetLightness;
    private Integer targetTemperature;
    private Integer lightness;
    private Integer temperature;
    private Integer remainingTime;

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        Set<ModelIdentifier> modelIds = new HashSet<>();
        modelIds.add(ModelIdentifier.LightCTLServer);
        modelIds.add(ModelIdentifier.LightCTLSetupServer);
        modelIds.add(ModelIdentifier.LightCTLClient);
        return modelIds;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        return ModelIdentifier.LightCTLClient;
    }

    @Override
    public GenericStateType getGenericStateType() {
        return GenericStateType.CTL_LIGHTNESS_TEMPERATURE;
    }


    /**
     * Returns null, leaving all fields as they were, when the current state is null, of another
     * kind, or under four bytes. Bytes 0 to 1 hold lightness and 2 to 3 temperature, in both
     * current and target data.
     */
    @Override
    public LightningCTLGet updateModel(GenericState genericState, GenericState genericStateTarget, Integer remainingTimeMs) {

        Logger.v(TAG, "updateModel: with generic state " + genericState);

        if (genericState == null || genericState.getKind() != getGenericStateType())
            return null;


        byte[] data = genericState.getData();
        if (data == null || data.length < 4) return null;

        lightness = Utils.convertUint16ToInt(data, 0);
        temperature = Utils.convertUint16ToInt(data, 2);


        // The target block is optional: the target state must be present, of the same kind and at
        // least four bytes long. If it is not, the three target fields are not cleared and keep
        // whatever an earlier call stored, so reading them may return values from a past
        // transition.
        if (genericStateTarget != null && genericStateTarget.getKind() == getGenericStateType() &&
                genericStateTarget.getData() != null && genericStateTarget.getData().length >= 4) {
            byte[] targetData = genericStateTarget.getData();
            targetLightness = Utils.convertUint16ToInt(targetData, 0);
            targetTemperature = Utils.convertUint16ToInt(targetData, 2);
            // The remaining time is stored as received, without conversion, and only together with
            // a valid target.
            remainingTime = remainingTimeMs;
        }

        return this;
    }

    public Integer getLightness() {
        return lightness;
    }

    public void setLightness(Integer lightness) {
        this.lightness = lightness;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getTargetLightness() {
        return targetLightness;
    }

    public Integer getTargetTemperature() {
        return targetTemperature;
    }

    public Integer getRemainingTime() {
        return remainingTime;
    }
}
