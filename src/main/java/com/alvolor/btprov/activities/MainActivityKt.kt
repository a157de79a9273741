/*
 * Intent-extra keys and page ids shared with MainActivity; the page ids reuse the navigation
 * button view ids so they match View.id, and 100 tags the Android Q permission request.
 */
@file:JvmName("MainActivityKt")

package com.alvolor.btprov.activities

import com.alvolor.btprov.R

const val NAVIGATION_PAGE = "com.alvolor.btprov.NavigationPage"
const val NAVIGATION_PAGE_ADD_DEVICE = R.id.navigation_button_add_device
const val NAVIGATION_PAGE_DEVICES_OVERVIEW = R.id.navigation_button_devices_overview
const val NAVIGATION_PAGE_SETTINGS = R.id.navigation_button_settings
const val DEVICE_CONNECTED = "com.alvolor.btprov.deviceStatus.connected"
const val NAVIGATION_SHOW_APP_MESSAGES = "com.alvolor.btprov.NavigationShowAppMessages"
const val ANDROID_Q_PERMISSION_REQUEST = 100
