/*
 * Holds the last battery status decoded from a BATTERY generic state. updateModel checks the state
 * kind, reads level, discharge time and charge time from fixed offsets, and unpacks the final byte
 * into four two-bit enum fields. The getters expose the decoded values. The setters change only
 * this local copy, because the class builds no outgoing request. The model-identifier methods name
 * the server and client models this functionality applies to, and tell the caller that replies
 * carry GenericStateType.BATTERY.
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
 * Functionality used to model battery.
 */
public class GenericBattery implements ControlValueGetSigModel<GenericBattery> {

    private static final String TAG = GenericBattery.class.getSimpleName();

    /**
     * Enum describes the presence state of a particular battery.
     */
    public enum PRESENCE_STATE {
        /**
         * Constant order is the decoding table: updateModel indexes values() with a two-bit
         * number, so the four ordinals 0 to 3 must keep this order and count, here and in the
         * three enums below.
         */
        NOT_PRESENT,
        REMOVABLE,
        NON_REMOVABLE,
        UNKNOWN
    }

    /**
     * Enum describes the indication state of a particular battery.
     */
    public enum INDICATOR_STATE {
        CRITICALLY_LOW,
        LOW,
        GOOD,
        UNKNOWN
    }

    /**
     * Enum describes the charging state of a particular battery.
     */
    public enum CHARGING_STATE {
        NOT_CHARGEABLE,
        NOT_CHARGING,
        CHARGING,
        UNKNOWN
    }

    /**
     * Enum describes the serviceability state of a particular battery.
     */
    public enum SERVICEABILITY_STATE {
        RESERVED,
        NOT_REQUIRED,
        REQUIRED,
        UNKNOWN
    }

    /**
     * All seven fields stay null until the first accepted updateModel call, and a rejected call
     * leaves them as they were.
     */
    private Integer level;
    private Integer dischargeTime;
    private Integer chargeTime;
    private PRESENCE_STATE presenceState;
    private INDICATOR_STATE indicatorState;
    private CHARGING_STATE chargingState;
    private SERVICEABILITY_STATE serviceabilityState;


    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getDischargeTime() {
        return dischargeTime;
    }

    public void setDischargeTime(Integer dischargeTime) {
        this.dischargeTime = dischargeTime;
    }

    public Integer getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(Integer chargeTime) {
        this.chargeTime = chargeTime;
    }

    public PRESENCE_STATE getPresenceState() {
        return presenceState;
    }

    public void setPresenceState(PRESENCE_STATE presenceState) {
        this.presenceState = presenceState;
    }

    public INDICATOR_STATE getIndicatorState() {
        return indicatorState;
    }

    public void setIndicatorState(INDICATOR_STATE indicatorState) {
        this.indicatorState = indicatorState;
    }

    public CHARGING_STATE getChargingState() {
        return chargingState;
    }

    public void setChargingState(CHARGING_STATE chargingState) {
        this.chargingState = chargingState;
    }

    public SERVICEABILITY_STATE getServiceabilityState() {
        return serviceabilityState;
    }

    public void setServiceabilityState(SERVICEABILITY_STATE serviceabilityState) {
        this.serviceabilityState = serviceabilityState;
    }

    // functionality related methods

    @Override
    public Set<ModelIdentifier> getSupportedModelIdentifiers() {
        // A new set is built on each call, so a caller that modifies the result does not affect
        // later calls.
        Set<ModelIdentifier> modelIds = new HashSet<>();
        modelIds.add(ModelIdentifier.GenericBatteryServer);
        modelIds.add(ModelIdentifier.GenericBatteryClient);
        return modelIds;
    }

    @Override
    public ModelIdentifier getModelIdentifier() {
        return ModelIdentifier.GenericBatteryClient;
    }

    @Override
    public GenericStateType getGenericStateType() {
        return GenericStateType.BATTERY;
    }


    /**
     * Returns null, without touching any field, when the state is null, of another kind, or
     * shorter than 8 bytes; the target state and remaining time are ignored. On success it
     * overwrites every field and returns this same instance.
     */
    @Override
    public GenericBattery updateModel(GenericState state, GenericState targetState, Integer remainingTime) {

        Logger.v(TAG, "updateModel: with generic state " + state);

        if (state == null || state.getKind() != getGenericStateType()) return null;

        byte[] data = state.getData();

        if (data == null || data.length < 8) return null;

        // Byte 0 is the level, then three bytes each for discharge time (1 to 3) and charge time
        // (4 to 6), which is why the 24-bit reads start at offsets 1 and 4.
        level = Utils.convertUint8ToInt(data, 0);
        dischargeTime = Utils.convertUint24ToInt(data, 1);
        chargeTime = Utils.convertUint24ToInt(data, 4);

        // Example: status byte 0x5A (0101 1010) gives presence 2 NON_REMOVABLE, indicator 2 GOOD,
        // charging 1 NOT_CHARGING and serviceability 1 NOT_REQUIRED. The byte is signed, so
        // shifting a negative value sign-extends it, but the & 0x03 mask keeps only two bits. The
        // index therefore always falls from 0 to 3, and 0xC0 still yields 3, UNKNOWN.
        byte bytePresentState = data[7];

        // presentState '0' bits 0,1
        presenceState = PRESENCE_STATE.values()[((bytePresentState >> 0) & 0x03)];
        // presentState '0' bits 2,3
        indicatorState = INDICATOR_STATE.values()[((bytePresentState >> 2) & 0x03)];
        // presentState '0' bits 4,5
        chargingState = CHARGING_STATE.values()[((bytePresentState >> 4) & 0x03)];
        // presentState '0' bits 6,7
        serviceabilityState = SERVICEABILITY_STATE.values()[((bytePresentState >> 6) & 0x03)];

        return this;
    }

}
