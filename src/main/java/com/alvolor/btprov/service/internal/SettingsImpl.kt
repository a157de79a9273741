/*
 * Implements Settings by only tracking listeners in a private set, handing registration and
 * removal to the addListener and removeListener set helpers.
 */
package com.alvolor.btprov.service.internal

import com.alvolor.btprov.helpers.addListener
import com.alvolor.btprov.helpers.removeListener
import com.alvolor.btprov.service.Settings

class SettingsImpl : Settings {

    private val mListeners = mutableSetOf<Settings.Listener>()

    override fun addListener(listener: Settings.Listener) {
        mListeners.addListener(listener)
    }

    override fun removeListener(listener: Settings.Listener) {
        mListeners.removeListener(listener)
    }
}
