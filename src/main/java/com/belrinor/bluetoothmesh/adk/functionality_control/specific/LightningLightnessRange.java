/*
 * Holds a minimum and maximum lightness for a Light Lightness range exchange, in both directions.
 * The setters fill the bounds, and createGenericRequest packs them into a four-byte
 * LIGHTNESS_RANGE request. updateModel parses a received state of that kind into status, min and
 * max, overwriting any bounds set for sending. Requests name the client model, and the supported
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
 * Light Lightness range
 *
 */
public class LightningLightnessRange implements ControlValueGetSigModel<LightningLightnessRange>,
        ControlValueSetSigModel<LightningLightnessRange> {

    /**
     * A separate enum from LightningCTLTemperatureRange.STATUS, though it has the same three
     * codes. It maps the first byte of a range reply.
     */
    public enum STATUS {

        /** Success. */
        SUCCESS(0x00),

        /** Cannot set Range Min. */
        CAN_NOT_SET_RANGE_MIN(0x01),

        /** Cannot set Range Max. */
        CAN_NOT_SET_RANGE_MAX(0x02);

        private int code;

        STATUS(int code) {
            this.code = code;
        }

        /**
         * Scans every constant and returns null for any code other than 0, 1 or 2.
         */
        public static STATUS fromCode(int code) {
            for (STATUS status : STATUS.values()) {
                if (status.getCode() == code) {
                    return status;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    private static final String TAG = LightningLightnessRange.class.getSimpleName();
    private final GenericRequestType genericRequestType = GenericRequestType.LIGHTNESS_RANGE;

    /**
     * Both bounds stay null until they are set or parsed, and both are required before a request
     * can be built.
     */
    private Integer min;
    private Integer max;
    /**
     * Null until a reply is parsed, or when the received code is unknown.
     */
    private STATUS status;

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
        return GenericStateType.LIGHTNESS_RANGE;
    }

    @Override
    public GenericRequest createGenericRequest() {
        Logger.v(TAG, "createGenericRequest: with min " + min + " max " + max);
        // Either bound missing yields null rather than a partial request.
        if(min == null || max == null) return null;

        // min fills bytes 0-1 and max fills bytes 2-3. Each comes from the first two bytes that
        // convertIntToUint16 returns.
        byte[] data = new byte[4];

        System.arraycopy(Utils.convertIntToUint16(min), 0, data, 0, 2);
        System.arraycopy(Utils.convertIntToUint16(max), 0, data, 2, 2);

        return new GenericRequest(genericRequestType, data);
    }

    @Override
    public LightningLightnessRange updateModel(GenericState state, GenericState targetState, Integer remainingTime) {
        Logger.v(TAG, "updateModel: with generic state " + state);
        // A null state, or a state of another kind, returns null and leaves every field unchanged.
        if (state == null || state.getKind() != getGenericStateType()) {
            return null;
        }

        byte[] data = state.getData();
        // The reply layout is status at byte 0, min at bytes 1-2 and max at bytes 3-4. Under five
        // bytes returns null with no field changed, and extra bytes are ignored.
        if (data == null || data.length < 5) {
            return null;
        }

        // The signed byte is widened to int, so a value such as 0xFF becomes -1 and status becomes
        // null.
        status = STATUS.fromCode(data[0]);

        min = Utils.convertUint16ToInt(data, 1);
        max = Utils.convertUint16ToInt(data, 3);

        return this;
    }

    /**
     * Get minimum Lightness Lightness.
     *
     * @return Minimum Lightness value
     */
    public Integer getMin() {
        return min;
    }

    /**
     * Set minimum Lightness Lightness.
     *
     * @param min Minimum Lightness value
     */
    public void setMin(Integer min) {
        this.min = min;
    }

    /**
     * Get maximum Lightness Lightness.
     *
     * @return Maximum Lightness value
     */
    public Integer getMax() {
        return max;
    }

    /**
     * Set maximum Lightness Lightness.
     *
     * @param max Maximum Lightness value
     */
    public void setMax(Integer max) {
        this.max = max;
    }

    /**
     * Null until a reply is parsed, or when its code matched no constant.
     */
    public STATUS getStatus() {
        return status;
    }

}
