/*
 * Holds shared intent-extra and preference keys and RSSI threshold bounds with a clamping helper,
 * plus helpers that read and write the default SharedPreferences for developer mode, first start
 * and the location-denial count.
 */
package com.alvolor.btprov

import android.content.Context
import android.provider.Settings

import androidx.preference.PreferenceManager

private const val PACKAGE_NAME = "com.alvolor.btprov"

const val VAR_MAC_ADDRESS = "$PACKAGE_NAME.MacAddress"
const val DEVICE_TYPE_ID = "$PACKAGE_NAME.DeviceTypeId"

/**
 * The MIN constant is the higher value (-40) and MAX the lower (-50), so the allowed range is
 * -50..-40.
 */
const val MIN_RSSI_THRESHOLD = -40
const val DEFAULT_RSSI_THRESHOLD = MIN_RSSI_THRESHOLD
const val MAX_RSSI_THRESHOLD = -50
const val RSSI_THRESHOLD_PREFERENCE_KEY = "$PACKAGE_NAME.rssiThreshold"
const val ENABLE_DEVELOPER_MODE_PREFERENCE_KEY = "$PACKAGE_NAME.enableDeveloperMode"
const val APP_FIRST_START_KEY = "$PACKAGE_NAME.appFirstStart"
var DENY_LOCATION_PERMISSION_COUNT_KEY = "$PACKAGE_NAME.denyLocationCount"

/**
 * Clamps into -50..-40, e.g. -30 gives -40, -60 gives -50, -45 is kept.
 */
fun normalizeRSSIThreshold(rssiThreshold: Int): Int {
    return when {
        rssiThreshold > MIN_RSSI_THRESHOLD -> MIN_RSSI_THRESHOLD
        rssiThreshold < MAX_RSSI_THRESHOLD -> MAX_RSSI_THRESHOLD
        else -> rssiThreshold
    }
}

/**
 * True only when both the system developer-options setting is nonzero (absent reads as 0) and the
 * app's own preference is true.
 */
fun isDeveloperModeEnabled(context: Context): Boolean {
    return (Settings.Global.getInt(context.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0 &&
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ENABLE_DEVELOPER_MODE_PREFERENCE_KEY, false))
}

fun isFirstAppStart(context: Context): Boolean {
    // Defaults to true when the key was never written, so it stays true until
    // setFirstAppStart(false) is stored.
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(APP_FIRST_START_KEY, true)
}

fun Context.setFirstAppStart(status: Boolean) {
    val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
    editor.putBoolean(APP_FIRST_START_KEY, status)
    // apply() commits to disk asynchronously, so no write result is returned.
    editor.apply()
}

fun Context.denyLocationPermissionCount(): Int {
    // Returns 0 when no count has been stored.
    return PreferenceManager.getDefaultSharedPreferences(this).getInt(DENY_LOCATION_PERMISSION_COUNT_KEY, 0)
}

fun setDenyLocationPermissionCount(context: Context, count: Int) {
    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
    editor.putInt(DENY_LOCATION_PERMISSION_COUNT_KEY, count)
    editor.apply()
}

