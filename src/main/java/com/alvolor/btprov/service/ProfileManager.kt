package com.alvolor.btprov.service

/**
 * Preference key under which the profiles are stored.
 */
private const val PROFILES_PREFERENCE_KEY = "profiles"

/**
 * Name of the JSON file holding the devices database.
 */
private const val DEVICES_DATABASE_FILENAME = "btprov-devices.json"
