/*
 * Defines numeric device type ids, string tags for sensor and actuator capabilities, and the
 * DeviceTypeInfo interface for one device type. The interface gives the id, variant, name
 * constraints, name and icon values, optional mesh properties and capability sets, plus isHub,
 * which is derived from the id. dependantDevice lets a type point to another type, and
 * withDependencies collects the whole chain.
 */
package com.alvolor.btprov.service

// Mesh network device type IDs
const val DEVICE_TYPE_ID_BLE_PIR_DETECTOR                   = 2
/**
 * The ids are not in numeric order: 139 comes before 138, and 136 comes near the end, so the list
 * gives no ranges.
 */
const val DEVICE_TYPE_ID_BLE_DOOR_SENSOR                    = 6
const val DEVICE_TYPE_ID_BLE_WATER_LEVEL_DETECTOR           = 9
const val DEVICE_TYPE_ID_BLE_TEMPERATURE_AND_HUMIDITY_SENSOR= 12
const val DEVICE_TYPE_ID_BLE_DOORBELL_BUTTON                = 22
const val DEVICE_TYPE_ID_CONNECT_WALL_REPEATER              = 128
const val DEVICE_TYPE_ID_CONNECT_MINI_SENSOR                = 129
const val DEVICE_TYPE_ID_CONNECT_MICRO_SENSOR               = 130
const val DEVICE_TYPE_ID_CONNECT_ID                         = 131
const val DEVICE_TYPE_ID_CONNECT_PAGER                      = 132
const val DEVICE_TYPE_ID_CONNECT_REPEATER                   = 133
const val DEVICE_TYPE_ID_CONNECT_BOX_PRO_UART               = 134
const val DEVICE_TYPE_ID_CONNECT_BOX_UART                   = 139
const val DEVICE_TYPE_ID_CONNECT_PEOPLE_COUNTER             = 138
const val DEVICE_TYPE_ID_CONNECT_CALL_BUTTON                = 140
const val DEVICE_TYPE_ID_CONNECT_BOX_REV2_UART              = 141
const val DEVICE_TYPE_ID_CONNECT_BOX_PRO_REPEATER           = 136
const val DEVICE_TYPE_ID_BLE_SMARTWATCH                     = 152

// Sensor types
private val sensorTypePIRDetector           =   "SENSOR_TYPE_PIR_DETECTOR"
private val sensorTypeTemperature           =   "SENSOR_TYPE_TEMPERATURE"
private val sensorTypeBrightness            =   "SENSOR_TYPE_BRIGHTNESS"
private val sensorTypeAccelerometer         =   "SENSOR_TYPE_ACCELEROMETER"
private val sensorTypeFeedbackButtons       =   "SENSOR_TYPE_FEEDBACK_BUTTONS"
private val sensorTypePeopleCounter         =   "SENSOR_TYPE_PEOPLE_COUNTER"
private val sensorTypeTracking              =   "SENSOR_TYPE_TRACKING"
private val sensorTypeBLETemperature        =   "SENSOR_TYPE_BLE_TEMPERATURE"
private val sensorTypeBLEHumidity           =   "SENSOR_TYPE_BLE_HUMIDITY"
private val sensorTypeBLEDoorContact        =   "SENSOR_TYPE_BLE_DOOR_CONTACT"
private val sensorTypeWaterContact          =   "SENSOR_TYPE_WATER_CONTACT"
private val sensorTypeBattery               =   "SENSOR_TYPE_BATTERY"
private val sensorTypeBLEDoorbellButton     =   "SENSOR_TYPE_BLE_DOORBELL_BUTTON"
private val sensorTypeBLETrackable          =   "SENSOR_TYPE_BLE_TRACKABLE"

// Actuator types
private val actuatorTypeBeeper              =   "ACTUATOR_TYPE_BEEPER"
private val actuatorTypeLed                 =   "ACTUATOR_TYPE_LED"
private val actuatorTypePager               =   "ACTUATOR_TYPE_PAGER"
private val actuatorTypePowerSwitch         =   "ACTUATOR_TYPE_MESH_POWER_SWITCH"
private val actuatorTypeSmartwatchMessage   =   "ACTUATOR_TYPE_SMARTWATCH_MESSAGE"

interface DeviceTypeInfo {
    val id: Int
    val variant: DeviceVariant

    val nameConstraints: Set<InputConstraint>
    /**
     * An Int rather than a String, so it is an id that must be resolved elsewhere, not the display
     * name.
     */
    val name: Int

    val icon: Int
    val meshProperties: MeshDeviceProperties?
    val sensorCapabilities: Set<String>
    val actuatorCapabilities: Set<String>

    /**
     * Only the two UART box ids count as hubs; CONNECT_BOX_REV2_UART (141) and
     * CONNECT_BOX_PRO_REPEATER (136) return false. As an interface default, it holds unless an
     * implementation overrides it.
     */
    val isHub: Boolean
        get() = id == DEVICE_TYPE_ID_CONNECT_BOX_UART || id == DEVICE_TYPE_ID_CONNECT_BOX_PRO_UART

    /**
     * Returns this type plus each type reached by following dependantDevice.
     */
    fun withDependencies(): Set<DeviceTypeInfo>

    /**
     * Names one type this type depends on, or null to end the chain.
     */
    val dependantDevice: DeviceTypeInfo?
}
