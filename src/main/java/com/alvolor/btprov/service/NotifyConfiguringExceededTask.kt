/*
 * A Runnable that passes the same device to onConfiguringExceeded on each listener in the set.
 */
package com.alvolor.btprov.service

class NotifyConfiguringExceededTask(val listeners: Set<MeshServiceListener>, val device: Device) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onConfiguringExceeded(this.device)
            }
        }
    }
