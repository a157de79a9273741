/*
 * Sends a CTL request built from lightness, temperature and delta UV, and decodes the
 * CTL_LIGHTNESS_TEMPERATURE status that comes back. createGenericRequest reads the three fields
 * filled by the setters. updateModel overwrites lightness and temperature from a report and, when
 * a matching target state is included, fills the read-only target fields and remaining time. Delta
 * UV is never taken from a report, so after updateModel it still holds the value the caller last
 * set.
 */
package com.belrinor.bluetoothmesh.adk.functionality_control.specific;

import com.belrinor.bluetoothmesh.adk.data_model.model.ModelIdentifier;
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
 * Functionality model used to set combined lightness and color temperature.
 */
public class LightningCTLSet implements ControlValueSetSigModel<LightningCTLSet> {

    private static final String TAG = LightningCTLSet.class.getSimpleName();

    private final GenericRequestType genericRequestType = GenericRequestType.CTL;

    private Integer lightness;
    private Integer temperature;
    private Integer deltaUv;

    private Integer targetLightness;
    private Integer targetTemperature;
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
     * Returns null unless lightness, temperature and delta UV are all set. The six bytes are 0 to
     * 1 lightness, 2 to 3 temperature and 4 to 5 delta UV, each written via convertIntToUint16 and
     * tagged with GenericRequestType.CTL.
     */
    @Override
    public GenericRequest createGenericRequest() {
        Logger.v(TAG, "createGenericRequest: with lightness " + lightness + " temperature " + temperature + " deltaUv " + deltaUv);
        if (lightness == null || temperature == null || deltaUv == null)
            return null;

        byte[] data = new byte[6];
        System.arraycopy(Utils.convertIntToUint16(lightness), 0, data, 0, 2);
        System.arraycopy(Utils.convertIntToUint16(temperature), 0, data, 2, 2);
        System.arraycopy(Utils.convertIntToUint16(deltaUv), 0, data, 4, 2);
        return new GenericRequest(genericRequestType, data);
    }


    /**
     * Returns null, with no field changed, for a null state, another kind, or fewer than four
     * bytes. The remainingTime parameter shadows the field of the same name, so storing it needs
     * the this. prefix.
     */
    @Override
    public LightningCTLSet updateModel(GenericState state, GenericState targetState, Integer remainingTime) {

        Logger.v(TAG, "updateModel: with generic state " + state);

        if (state == null || state.getKind() != getGenericStateType())
            return null;


        byte[] data = state.getData();
        // Only four bytes are read, two fewer than the request carries, because delta UV is not
        // decoded.
        if (data == null || data.length < 4) return null;

        lightness = Utils.convertUint16ToInt(data, 0);
        temperature = Utils.convertUint16ToInt(data, 2);

        // Target data must also be of the same kind and at least four bytes long. Otherwise the
        // target fields and remaining time keep their earlier values rather than being cleared.
        if (targetState != null && targetState.getKind() == getGenericStateType() &&
                targetState.getData() != null && targetState.getData().length >= 4) {
            byte[] targetData = targetState.getData();
            targetLightness = Utils.convertUint16ToInt(targetData, 0);
            targetTemperature = Utils.convertUint16ToInt(targetData, 2);
            this.remainingTime = remainingTime;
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

    public Integer getDeltaUv() {
        return deltaUv;
    }

    public void setDeltaUv(Integer deltaUv) {
        this.deltaUv = deltaUv;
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
