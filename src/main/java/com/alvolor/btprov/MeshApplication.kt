/*
 * Application subclass that, when the process starts, initializes Joda-Time, then ProfileManager,
 * then BluetoothMeshLibrary, each with this application as context.
 */
package com.alvolor.btprov

import android.app.Application
import android.content.Context

import com.alvolor.btprov.service.ProfileManager
import com.alvolor.btprov.service.internal.BluetoothMeshLibrary

import net.danlew.android.joda.JodaTimeAndroid

class MeshApplication: Application() {
    override fun onCreate() {
        super.onCreate()

        // Init Joda-Time for Android
        JodaTimeAndroid.init(this)

        ProfileManager.init(this)

        BluetoothMeshLibrary.init(this)
    }
}
