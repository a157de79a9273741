package com.belrinor.bluetoothmesh.adk.functionality_control.base;

/**
 * Selects the sensor property a sensor get asks for.
 */
public class SensorPropertiesGet {

    /**
     * Null asks for all sensors of the element.
     */
    private final Integer propertyId;

    public SensorPropertiesGet(Integer propertyId) {
        this.propertyId = propertyId;
    }

    public Integer getPropertyId() {
        return propertyId;
    }
}
