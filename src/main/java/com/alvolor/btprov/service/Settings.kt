package com.alvolor.btprov.service

/**
 * Callers register and unregister Listener instances here.
 */
interface Settings {
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    interface Listener {

    }
}
