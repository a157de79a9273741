/*
 * Holds one sensor descriptor, built either from explicit values or by parsing an 8-byte encoded
 * form; both constructors finish in init. equals compares all six fields. hashCode uses only
 * propertyID, which is consistent because equal descriptors share it.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.Descriptor;
import com.belrinor.bluetoothmesh.adk.data_model.model.SensorSamplingFunction;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

public class DescriptorImpl implements Descriptor {

    private int propertyID;
    private int positiveTolerance;
    private int negativeTolerance;
    private SensorSamplingFunction samplingFunction;
    private int measurementPeriod;
    private int updateInterval;

    public DescriptorImpl(int propertyID, int positiveTolerance, int negativeTolerance, SensorSamplingFunction samplingFunction, int measurementPeriod, int updateInterval) {
        init(propertyID, positiveTolerance, negativeTolerance, samplingFunction, measurementPeriod, updateInterval);

    }

    /**
     * Reads at least 8 bytes: the property ID at offsets 0–1, a 24-bit tolerance field at 2–4, and
     * single bytes for the sampling function (5), measurement period (6) and update interval (7).
     */
    public DescriptorImpl(byte[] data) {
        int propertyID = Utils.convertUint16ToInt(data, 0);

        int twoTolerances = Utils.convertInt24ToInt(data, 2);
        // The low 12 bits of the 24-bit field hold the positive tolerance. For example, 0x123ABC
        // yields 0xABC.
        int positiveTolerance = twoTolerances & 0b000000000000000000001111_11111111;
        // Bits 12–23 hold the negative tolerance, shifted down. For example, 0x123ABC yields
        // 0x123. The mask clears every bit above 23, so the result stays within 0 to 4095.
        int negativeTolerance = (twoTolerances & 0b000000001111111111110000_00000000) >> 12;

        // The raw byte is mapped through SensorSamplingFunction.fromInt; how values outside the
        // enum are treated is up to that method.
        SensorSamplingFunction samplingFunction = SensorSamplingFunction.fromInt(Utils.convertUint8ToInt(data, 5));

        int measurementPeriod = Utils.convertUint8ToInt(data, 6);
        int updateInterval = Utils.convertUint8ToInt(data, 7);


        init(propertyID, positiveTolerance, negativeTolerance, samplingFunction, measurementPeriod, updateInterval);
    }



    private void init(int propertyID, int positiveTolerance, int negativeTolerance, SensorSamplingFunction samplingFunction, int measurementPeriod, int updateInterval) {
        this.propertyID = propertyID;
        this.positiveTolerance = positiveTolerance;
        this.negativeTolerance = negativeTolerance;
        this.samplingFunction = samplingFunction;
        this.measurementPeriod = measurementPeriod;
        this.updateInterval = updateInterval;

    }

    @Override
    public int getPropertyID() {
        return propertyID;
    }

    @Override
    public int getPositiveTolerance() {
        return positiveTolerance;
    }

    @Override
    public int getNegativeTolerance() {
        return negativeTolerance;
    }

    @Override
    public SensorSamplingFunction getSamplingFunction() {
        return samplingFunction;
    }

    @Override
    public int getMeasurementPeriod() {
        return measurementPeriod;
    }

    @Override
    public int getUpdateInterval() {
        return updateInterval;
    }


    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;

        if (this == other)
            return true;

        if (!(other instanceof DescriptorImpl))
            return false;

        DescriptorImpl that = (DescriptorImpl) other;

        if (propertyID != that.getPropertyID()) {
            return false;
        }

        if (positiveTolerance != that.getPositiveTolerance()) {
            return false;
        }

        if (negativeTolerance != that.getNegativeTolerance()) {
            return false;
        }

        // Reference comparison is enough here because the sampling function is an enum constant.
        if (samplingFunction != that.getSamplingFunction()) {
            return false;
        }

        if (measurementPeriod != that.getMeasurementPeriod()) {
            return false;
        }

        if (updateInterval != that.getUpdateInterval()) {
            return false;
        }

        return true;
    }

    /**
     * Only propertyID goes into the hash, so descriptors that differ only in tolerances or timing
     * share a bucket but stay unequal.
     */
    @Override
    public int hashCode() {
        return propertyID;
    }
}
