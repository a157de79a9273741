package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.Sensor;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A Sensor Server model, which also keeps the sensors last read from it.
 */
public class SensorServerModel extends SigModelImpl {

    private Set<SensorImpl> sensors = new HashSet<>();

    public SensorServerModel() {
        super();
    }

    public SensorServerModel(int id, String name, ElementImpl meshElement) {
        super(id, name, meshElement);
    }

    public Set<Sensor> getSensors() {
        return Collections.unmodifiableSet(sensors);
    }

    /**
     * Replaces the kept sensors with the given ones.
     */
    public void updateSensors(Set<SensorImpl> sensors) {
        this.sensors.clear();
        this.sensors.addAll(sensors);
    }
}
