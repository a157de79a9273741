/*
 * Holds a fixed catalogue of device types as anonymous DeviceTypeInfoBase objects, each giving an
 * id, a variant, name and icon resources, sensor and actuator capability strings, mesh settings
 * and the constraints for user-entered names. The catalogue is built once, when the object is
 * first accessed. It is then filtered so that only mesh-variant entries whose id is not
 * DEVICE_TYPE_ID_CONNECT_MICRO_SENSOR remain. Callers either read the whole filtered set through
 * devices or resolve one entry with findDeviceTypeInfoById, which also checks each entry's
 * dependant device and returns an unknown-device placeholder instead of failing. Every property is
 * a getter, so its value is rebuilt on each read.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.R

// List of all supported devices with reference to their overall specifications
object DeviceTypeInfoRepository {

    // Only mesh devices are kept; the micro sensor (130) is excluded
    private val mDeviceTypeInfoSet: Set<DeviceTypeInfo> = setOf<DeviceTypeInfo>(
        // BLE_PIR_SENSOR
        object : DeviceTypeInfoBase() {
            // This BLE entry, like the other five entries with variant BLE, is removed by the
            // filter at the end of the set, so neither devices nor a direct id match in
            // findDeviceTypeInfoById ever yields it.
            override val id: Int
                get() = DEVICE_TYPE_ID_BLE_PIR_DETECTOR // 2

            override val variant: DeviceVariant
                get() = DeviceVariant.BLE

            override val name: Int
                get() = R.string.device_info_name_ble_pir_sensor

            override val icon: Int
                get() = R.drawable.ic_device_icon_ble_pir_sensor

            // Each read of this getter creates a new read-only set rather than returning a stored
            // one, and the same holds for every getter in the catalogue, because all of them are
            // written as get() = expressions.
            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_PIR_DETECTOR"
                )

            // BLE entries report no mesh settings, and UnknownDeviceTypeInfo also returns null
            // here, so code reading meshProperties through DeviceTypeInfo has to handle null.
            override val meshProperties: MeshDeviceProperties?
                get() = null

            // MaxLengthInputConstraint(40) truncates a longer name to its first 40 characters, so
            // a 45-character name keeps characters 0 to 39 and a 40-character name is returned
            // unchanged.
            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))

        },
        // BLE_DOOR_CONTACT
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_BLE_DOOR_SENSOR // 6

            override val variant: DeviceVariant
                get() = DeviceVariant.BLE

            override val name: Int
                get() = R.string.device_info_name_ble_door_contact_sensor

            override val icon: Int
                get() = R.drawable.ic_device_icon_ble_door_contact_sensor

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_BLE_DOOR_CONTACT"
                )

            override val meshProperties: MeshDeviceProperties?
                get() = null

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // BLE_WATER_SENSOR
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_BLE_WATER_LEVEL_DETECTOR // 9

            override val variant: DeviceVariant
                get() = DeviceVariant.BLE

            override val name: Int
                get() = R.string.device_info_name_ble_water_sensor

            override val icon: Int
                get() = R.drawable.ic_device_icon_ble_water_sensor

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_WATER_CONTACT"
                )

            override val meshProperties: MeshDeviceProperties?
                get() = null

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // BLE_TEMPERATURE_HUMIDITY_SENSOR
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_BLE_TEMPERATURE_AND_HUMIDITY_SENSOR // 12

            override val variant: DeviceVariant
                get() = DeviceVariant.BLE

            override val name: Int
                get() = R.string.device_info_name_ble_temperature_humidity_sensor

            override val icon: Int
                get() = R.drawable.ic_device_icon_ble_temperature_humidity_sensor

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_BLE_TEMPERATURE",
                    "SENSOR_TYPE_BLE_HUMIDITY"
                )

            override val meshProperties: MeshDeviceProperties?
                get() = null

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // BLE_BUTTON_SENSOR
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_BLE_DOORBELL_BUTTON // 22

            override val variant: DeviceVariant
                get() = DeviceVariant.BLE

            override val name: Int
                get() = R.string.device_info_name_ble_button_sensor

            override val icon: Int
                get() = R.drawable.ic_device_icon_ble_button_sensor

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_BLE_DOORBELL_BUTTON"
                )

            override val meshProperties: MeshDeviceProperties?
                get() = null

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // BLE_SMARTWATCH
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_BLE_SMARTWATCH // 152

            override val variant: DeviceVariant
                get() = DeviceVariant.BLE

            override val name: Int
                get() = R.string.device_info_name_ble_smartwatch

            override val icon: Int
                get() = R.drawable.ic_device_icon_ble_smartwatch

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_BLE_TRACKABLE"
                )

            // The smartwatch is the only BLE entry that overrides actuatorCapabilities; the other
            // BLE entries keep the DeviceTypeInfoBase default.
            override val actuatorCapabilities: Set<String>
                get() = setOf("ACTUATOR_TYPE_SMARTWATCH_MESSAGE")

            override val meshProperties: MeshDeviceProperties?
                get() = null

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_PAGER
        object : DeviceTypeInfoBase() {
            // This is the first entry that the filter keeps, because its variant is MESH and its
            // id is not DEVICE_TYPE_ID_CONNECT_MICRO_SENSOR.
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_PAGER // 132

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_pager

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_pager

            override val sensorCapabilities: Set<String>
                get() = setOf("SENSOR_TYPE_BATTERY")

            override val actuatorCapabilities: Set<String>
                get() = setOf("ACTUATOR_TYPE_PAGER")

            // Only nwkMaxHops is passed, here 5, as a named argument, so the remaining constructor
            // parameters take their default values.
            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(nwkMaxHops = 0x5)

            // Two constraints are combined here. MaxLengthInputConstraint cuts names to 8
            // characters, so "123456789" becomes "12345678", and NumbersOnlyInputConstraint adds
            // its own rule. How and in which order the two are applied is up to whoever reads
            // nameConstraints.
            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(
                    MaxLengthInputConstraint(8),
                    NumbersOnlyInputConstraint()
                )
        },
        // CONNECT_ID
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_ID // 131

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_id

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_feedback_device

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_FEEDBACK_BUTTONS"
                )

            // isLPN = true is set together with a hop limit of 6; the CONNECT_CALL_BUTTON entry
            // uses the same mesh settings and the same sensor capabilities.
            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(nwkMaxHops = 0x6, isLPN = true)

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_CALL_BUTTON
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_CALL_BUTTON // 140

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_call_button

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_pager

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_FEEDBACK_BUTTONS"
                )

            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(nwkMaxHops = 0x6, isLPN = true)

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_PEOPLE_COUNTER
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_PEOPLE_COUNTER // 138

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_people_counter

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_repeater

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_PEOPLE_COUNTER"
                )

            // Three positional arguments are passed: null, null and false as the third value.
            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(null, null, false)

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_MINI_SENSOR
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_MINI_SENSOR // 129

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_mini_sensor

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_mobile_sensor

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_BRIGHTNESS",
                    "SENSOR_TYPE_TEMPERATURE",
                    "SENSOR_TYPE_ACCELEROMETER"
                )

            // The actuator set is declared explicitly empty here instead of relying on the
            // DeviceTypeInfoBase default.
            override val actuatorCapabilities: Set<String>
                get() = setOf()

            // At 3, this is the lowest hop limit among the entries, and it is combined with isLPN
            // = true.
            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(nwkMaxHops = 0x3, isLPN = true)

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_MICRO_SENSOR
        object : DeviceTypeInfoBase() {
            // The filter excludes this entry by its id, DEVICE_TYPE_ID_CONNECT_MICRO_SENSOR, not by name.
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_MICRO_SENSOR // 130

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_micro_sensor

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_micro_sensor

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_TEMPERATURE",
                    "SENSOR_TYPE_ACCELEROMETER"
                )

            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(nwkMaxHops = 0x4)

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_WALL_REPEATER
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_WALL_REPEATER // 128

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_wall_repeater

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_repeater

            override val sensorCapabilities: Set<String>
                get() = setOf(
                    "SENSOR_TYPE_BATTERY",
                    "SENSOR_TYPE_TRACKING"
                )

            // The positional shape matches the people counter entry, but the third value is true
            // instead of false.
            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(null, null, true)

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_MESH_POWER_SWITCH
        object : DeviceTypeInfoBase() {
            // The id is a literal, 0x85 (133), instead of a named DEVICE_TYPE_ID_ constant, so a
            // lookup has to pass exactly 133 to match this entry directly.
            override val id: Int
                get() = 0x85 // 133

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_repeater

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_power_plug

            override val sensorCapabilities: Set<String>
                get() = setOf("SENSOR_TYPE_TRACKING")

            override val actuatorCapabilities: Set<String>
                get() = setOf("ACTUATOR_TYPE_MESH_POWER_SWITCH")

            // The fourth argument is a set of ConfigurableRole values, and Relay is the only role
            // in it.
            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(
                    null, null, false,
                    setOf(
                        MeshDeviceProperties.ConfigurableRole.Relay,
                    ))

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
        },
        // CONNECT_BOX BASIC
        object : DeviceTypeInfoBase() {
            // This entry, the REV2 UART box and the PRO repeater override neither
            // sensorCapabilities nor actuatorCapabilities, so both values come from
            // DeviceTypeInfoBase.
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_BOX_UART // 139

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_box

            override val icon: Int
                get() = R.drawable.ic_device_icon_connect_box_basic_rev_1

            // NoInputInputConstraint takes the place of the length limit used by most other
            // entries; its effect on a name is defined in that class.
            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(NoInputInputConstraint())

            // The same six positional values are used by all three box entries, and their second
            // value is true where the shorter positional calls above pass null.
            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(null, true, false, null, false, false)
        },
        // CONNECT_BOX UART REV2
        object : DeviceTypeInfoBase() {
            override val id: Int
                get() = DEVICE_TYPE_ID_CONNECT_BOX_REV2_UART // 141

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_box_rev2_uart

            override val icon: Int
                get() = R.drawable.ic_device_icon_connect_box_rev_2

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(NoInputInputConstraint())

            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(null, true, false, null, false, false)
        },
        // CONNECT_BOX PRO REPEATER
        object : DeviceTypeInfoBase() {
            // This is another literal id, 0x86 (134); together with 0x85, these are the only ids
            // not taken from a named constant.
            override val id: Int
                get() = 0x86 // 134

            override val variant: DeviceVariant
                get() = DeviceVariant.MESH

            override val name: Int
                get() = R.string.device_info_name_connect_box_pro_repeater

            override val icon: Int
                get() = R.drawable.ic_device_icon_mesh_box

            override val nameConstraints: Set<InputConstraint>
                get() = setOf<InputConstraint>(NoInputInputConstraint())

            override val meshProperties: MeshDeviceProperties
                get() = MeshDeviceProperties(null, true, false, null, false, false)
        },
    ).filter { it.variant == DeviceVariant.MESH && it.id != DEVICE_TYPE_ID_CONNECT_MICRO_SENSOR }.toSet()

    /**
     * This block runs once, on first access to the object, after mDeviceTypeInfoSet has been
     * assigned, because Kotlin runs property initializers and init blocks in declaration order.
     */
    init {
        // Evaluates the mesh properties of every mesh device once
        for (d in mDeviceTypeInfoSet) {
            if (d.variant == DeviceVariant.MESH) {
                // The value read here is discarded. Because the getter builds a new
                // MeshDeviceProperties on each access, later reads construct fresh instances
                // rather than reusing this one, and any exception from that construction would
                // surface here during object initialization.
                d.meshProperties
            }
        }
    }

    // Returns set of devices
    val devices: Set<DeviceTypeInfo>
        get() {
            // The same filtered set instance is returned on every read. Its iteration order is the
            // declaration order of the kept entries, because setOf and toSet both keep insertion
            // order.
            return mDeviceTypeInfoSet
        }

    /**
     * Scans the kept entries in order and checks each entry's own id before its dependant's, so
     * the first hit wins. A dependant of an earlier entry that shares an id with a later entry is
     * returned instead of that later entry. This never returns null: 133 returns the power switch
     * entry, while 130, the excluded micro sensor, yields a placeholder unless some dependant
     * carries that id.
     */
    fun findDeviceTypeInfoById(id: Int): DeviceTypeInfo {

        for (d in mDeviceTypeInfoSet) {

            if (d.id == id) {

                return d
            } else {

                // Has dependant device and matches -> return dependant device type info
                val dependantDeviceTypeInfo = d.dependantDevice
                // Copying dependantDevice into a local val lets Kotlin smart-cast it to non-null,
                // which the language does not allow for an open property, and it also reads the
                // getter only once.
                if (dependantDeviceTypeInfo != null) {

                    if (dependantDeviceTypeInfo.id == id) {
                        return dependantDeviceTypeInfo
                    }
                }
            }
        }

        // A new placeholder is built for each miss, so two lookups of the same unknown id return
        // distinct objects, each carrying the requested id; for example, 999 gives a placeholder
        // with id 999.
        return UnknownDeviceTypeInfo(id)
    }

    // Helper class representing devices whose ID does not match any known device type
    private class UnknownDeviceTypeInfo(override val id: Int) : DeviceTypeInfoBase() {

        /**
         * UNKNOWN marks the result as a lookup miss, so callers can tell a placeholder from a
         * catalogue entry by its variant.
         */
        override val variant: DeviceVariant
            get() = DeviceVariant.UNKNOWN

        override val name: Int
            get() = R.string.device_info_name_unknown_device

        override val icon: Int
            get() = R.drawable.ic_device_icon_unknown_device

        /**
         * This is explicitly null, and together with the empty capability sets and null mesh
         * properties it leaves the placeholder describing no features at all.
         */
        override val dependantDevice: DeviceTypeInfo?
            get() = null

        override val sensorCapabilities: Set<String>
            get() = setOf()

        override val actuatorCapabilities: Set<String>
            get() = setOf()

        override val meshProperties: MeshDeviceProperties?
            get() = null

        /**
         * Unknown devices still get the 40-character name limit used by most catalogue entries.
         */
        override val nameConstraints: Set<InputConstraint>
            get() = setOf<InputConstraint>(MaxLengthInputConstraint(40))
    }
}
