/*
 * Carries the default lightness, temperature and delta UV for the CTL_DEFAULT state in both
 * directions. The setters fill the three values and createGenericRequest packs them into a
 * six-byte CTL_DEFAULT request, while updateModel decodes a six-byte state report back into the
 * same fields. Both directions use one layout, two bytes each for lightness, temperature and delta
 * UV in that order, so a decoded instance can be sent again unchanged.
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
 * A functionality used to report CTL default states.
 */
public class LightningCTLDefault implements ControlValueGetSigModel<LightningCTLDefault>, ControlValueSetSigModel<LightningCTLDefault> {
    private static final String TAG = LightningCTLDefault.class.getSimpleName();

    private final GenericRequestType genericRequestType = GenericRequestType.CTL_DEFAULT;

    private Integer lightness;
    private Integer temperature;
    private Integer deltaUv;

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
        return GenericStateType.CTL_DEFAULT;
    }

    /**
     * Returns null unless all three values are set, so nothing is ever partly encoded. Layout is
     * bytes 0 to 1 lightness, 2 to 3 temperature and 4 to 5 delta UV, each written through
     * convertIntToUint16.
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
     * Rejects a null state, or one whose kind is not CTL_DEFAULT, by returning null; the target
     * state and remaining time play no part here.
     */
    @Override
    public LightningCTLDefault updateModel(GenericState state, GenericState targetState, Integer remainingTime) {
        Logger.v(TAG, "updateModel: with generic state " + state);
        if (state == null || state.getKind() != getGenericStateType())
            return null;

        return updateModel(state.getData());
    }

    /**
     * Needs at least six bytes. Shorter or null data returns null before any field is written, so
     * a rejected report leaves the previous values in place.
     */
    private LightningCTLDefault updateModel(byte[] data) {

        if (data == null || data.length < 6) return null;

        lightness = Utils.convertUint16ToInt(data, 0);
        temperature = Utils.convertUint16ToInt(data, 2);
        // Delta UV is read through convertInt16ToInt, unlike the unsigned reads of the other two
        // fields, while createGenericRequest writes it with convertIntToUint16.
        deltaUv = Utils.convertInt16ToInt(data, 4);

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


}
