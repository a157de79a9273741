/*
 * A Runnable that hands the same reason string to onRestartRequired on each listener in the set.
 */
package com.alvolor.btprov.service

class NotifyRestartRequiredTask(val listeners: Set<MeshServiceListener>, val reason: String) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onRestartRequired(this.reason)
            }
        }
    }
