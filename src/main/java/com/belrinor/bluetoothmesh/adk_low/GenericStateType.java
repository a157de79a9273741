/*
 * Gives each generic state kind an explicit id, 0 to 17 and then 128 to 137.
 */
package com.belrinor.bluetoothmesh.adk_low;

public enum GenericStateType {

    ON_OFF(0),
    ON_POWER_UP(1),
    LEVEL(2),
    POWER_LEVEL(3),
    POWER_LEVEL_LAST(4),
    POWER_LEVEL_DEFAULT(5),
    POWER_LEVEL_RANGE(6),
    TRANSITION_TIME(7),
    BATTERY(8),
    LOCATION_GLOBAL(9),
    LOCATION_LOCAL(10),
    PROPERTY_USER(11),
    PROPERTY_ADMIN(12),
    PROPERTY_MANUF(13),
    PROPERTY_LIST_USER(14),
    PROPERTY_LIST_ADMIN(15),
    PROPERTY_LIST_MANUF(16),
    PROPERTY_LIST_CLIENT(17),
    LIGHTNESS_ACTUAL(128),
    LIGHTNESS_LINEAR(129),
    LIGHTNESS_LAST(130),
    LIGHTNESS_DEFAULT(131),
    LIGHTNESS_RANGE(132),
    CTL(133),
    CTL_TEMPERATURE(134),
    CTL_DEFAULT(135),
    CTL_TEMPERATURE_RANGE(136),
    CTL_LIGHTNESS_TEMPERATURE(137);

    private int id;

    GenericStateType(int id) {
        this.id = id;
    }

    /**
     * After the gap the id differs from the ordinal, e.g. LIGHTNESS_ACTUAL has ordinal 18 but id
     * 128. Ids can also differ from GenericRequestType for the same name: CTL is 133 here but 132
     * there.
     */
    public int getId() {
        return id;
    }

}
