package com.belrinor.bluetoothmesh.adk.functionality_control.time;

/**
 * Role of an element in spreading the time through the network.
 */
public enum TimeRole {
    /** Does not take part. */
    NONE(0x00),
    /** Has its own time source and publishes time. */
    TIME_AUTHORITY(0x01),
    /** Takes time from others and publishes it. */
    TIME_RELAY(0x02),
    /** Only takes time from others. */
    TIME_CLIENT(0x03);

    private int value;

    TimeRole(int value) {
        this.value = value;
    }

    /**
     * Returns null for a value without a role, i.e. anything outside 0..3.
     */
    public static TimeRole fromValue(int value) {
        for (TimeRole role : TimeRole.values()) {
            if (role.value == value) {
                return role;
            }
        }
        return null;
    }
}
