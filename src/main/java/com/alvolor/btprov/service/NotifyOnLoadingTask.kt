/*
 * A Runnable that calls onLoading on each listener in the set, in iteration order.
 */
package com.alvolor.btprov.service

class NotifyOnLoadingTask(val listeners: Set<MeshServiceListener>) : Runnable {
        override fun run() {
            for (listener in this.listeners) {
                listener.onLoading()
            }
        }
    }
