/*
 * Reads and writes the CTL_TEMPERATURE state as a pair of temperature and delta UV. The setters
 * fill both values and createGenericRequest packs them into a four-byte CTL_TEMPERATURE request.
 * updateModel decodes a status with the same four-byte layout and, when a matching target state
 * comes with it, also the target pair and the remaining time. The instance is reused: each
 * accepted update overwrites the current pair in place and returns this.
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

public class LightningCTLTemperature implements ControlValueGetSigModel<LightningCTLTemperature>, ControlValueSetSigModel<LightningCTLTemperature> {
    private static final String TAG = LightningCTLTemperature.class.getSimpleName();

    private final GenericRequestType genericRequestType = GenericRequestType.CTL_TEMPERATURE;

    private Integer temperature;
    private Integer deltaUv;

    private Integer targetTemperature;
    private Integer targetDeltaUv;
    private Integer remainingTime;

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        Set<ModelIdentifier> modelIds = new HashSet<>();
        modelIds.add(ModelIdentifier.LightCTLTemperatureServer);
        modelIds.add(ModelIdentifier.LightCTLClient);
        return modelIds;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        return ModelIdentifier.LightCTLClient;
    }

    @Override
    public GenericStateType getGenericStateType() {
        return GenericStateType.CTL_TEMPERATURE;
    }

    /**
     * Returns null unless both values are set. Bytes 0 to 1 carry temperature and 2 to 3 delta UV,
     * both written through convertIntToUint16.
     */
    @Override
    public GenericRequest createGenericRequest() {
        Logger.v(TAG, "createGenericRequest: with temperature " + temperature + " deltaUv " + deltaUv);
        if (temperature == null || deltaUv == null)
            return null;

        byte[] data = new byte[4];
        System.arraycopy(Utils.convertIntToUint16(temperature), 0, data, 0, 2);
        System.arraycopy(Utils.convertIntToUint16(deltaUv), 0, data, 2, 2);
        return new GenericRequest(genericRequestType, data);
    }


    /**
     * Returns null, with no field touched, when the actual state is null, not CTL_TEMPERATURE, or
     * shorter than four bytes.
     */
    @Override
    public LightningCTLTemperature updateModel(GenericState actual, GenericState target, Integer remainingTimeMs) {

        Logger.v(TAG, "updateModel: with generic state " + actual);

        if (actual == null || actual.getKind() != getGenericStateType())
            return null;

        byte[] data = actual.getData();
        if (data == null || data.length < 4) return null;

        temperature = Utils.convertUint16ToInt(data, 0);
        // Delta UV, current and target alike, is read with convertInt16ToInt, while temperature
        // uses the unsigned converter.
        deltaUv = Utils.convertInt16ToInt(data, 2);

        // A target that is missing, of another kind or too short is skipped, and the target pair
        // and remaining time keep their previous values instead of being reset.
        if (target != null && target.getKind() == getGenericStateType() &&
                target.getData() != null && target.getData().length >= 4) {
            byte[] targetData = target.getData();
            targetTemperature = Utils.convertUint16ToInt(targetData, 0);
            targetDeltaUv = Utils.convertInt16ToInt(targetData, 2);
            remainingTime = remainingTimeMs;
        }

        return this;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getDeltaUv() {
        return deltaUv;
    }

    public void setDeltaUv(Integer deltaUv) {
        this.deltaUv = deltaUv;
    }

    public Integer getTargetTemperature() {
        return targetTemperature;
    }

    public Integer getTargetDeltaUv() {
        return targetDeltaUv;
    }

    public Integer getRemainingTime() {
        return remainingTime;
    }



}
