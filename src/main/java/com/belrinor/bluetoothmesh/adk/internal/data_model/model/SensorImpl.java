/*
 * Wraps a single sensor descriptor and exposes it through the Sensor interface.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.Descriptor;
import com.belrinor.bluetoothmesh.adk.data_model.model.Sensor;

public class SensorImpl implements Sensor {

    private DescriptorImpl descriptor;

    public SensorImpl(DescriptorImpl descriptor) {
        this.descriptor = descriptor;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }
}
