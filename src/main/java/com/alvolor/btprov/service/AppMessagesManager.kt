/*
 * Declares a message store with start and stop, a readable message list, putMessage, and listeners
 * told when a message is added or replaces another.
 */
package com.alvolor.btprov.service

interface AppMessagesManager {
    fun start()
    fun stop()

    interface Listener {
        fun onAppMessageAdded(message: AppMessage)
        fun onAppMessageReplaced(oldMessage: AppMessage, message: AppMessage)
    }

    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)

    val messages: List<AppMessage>

    fun putMessage(message: AppMessage)
}
