/*
 * A Runnable that calls onLoaded on each listener in the set, in iteration order.
 */
package com.alvolor.btprov.service

class NotifyOnLoadedTask(val listeners: Set<MeshServiceListener>) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onLoaded()
            }
        }
    }
