/*
 * Gives each generic request kind an explicit id, 0 to 14 for generic requests and 128 to 135 for
 * lighting ones.
 */
package com.belrinor.bluetoothmesh.adk_low;

public enum GenericRequestType {

    ON_OFF(0),
    ON_POWER_UP(1),
    LEVEL(2),
    LEVEL_DELTA(3),
    LEVEL_MOVE(4),
    LEVEL_HALT(5),
    POWER_LEVEL(6),
    POWER_LEVEL_DEFAULT(7),
    POWER_LEVEL_RANGE(8),
    TRANSITION_TIME(9),
    LOCATION_GLOBAL(10),
    LOCATION_LOCAL(11),
    PROPERTY_USER(12),
    PROPERTY_ADMIN(13),
    PROPERTY_MANUF(14),
    LIGHTNESS_ACTUAL(128),
    LIGHTNESS_LINEAR(129),
    LIGHTNESS_DEFAULT(130),
    LIGHTNESS_RANGE(131),
    CTL(132),
    CTL_TEMPERATURE(133),
    CTL_DEFAULT(134),
    CTL_TEMPERATURE_RANGE(135);

    private int id;

    GenericRequestType(int id) {
        this.id = id;
    }

    /**
     * Use this id, not ordinal(): LIGHTNESS_ACTUAL has ordinal 15 but id 128.
     */
    public int getId() {
        return id;
    }

}
