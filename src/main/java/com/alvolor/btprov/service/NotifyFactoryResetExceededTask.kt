/*
 * A Runnable that calls onFactoryResetExceeded with the given device on each listener in the set.
 */
package com.alvolor.btprov.service

class NotifyFactoryResetExceededTask(val listeners: Set<MeshServiceListener>, val device: Device) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onFactoryResetExceeded(this.device)
            }
        }
    }
