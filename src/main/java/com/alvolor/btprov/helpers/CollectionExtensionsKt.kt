/*
 * Listener helpers that all lock on the collection itself: add and remove mutate under that lock,
 * and both call functions snapshot it under the lock before running the block per listener, on the
 * main thread or the caller's.
 */
package com.alvolor.btprov.helpers

import android.os.Handler
import android.os.Looper

inline fun<T> Iterable<T>.callListeners(crossinline block: (T) -> Unit) {
    // Iterating a copy lets listeners unsubscribe during callbacks; toSet also calls a duplicate
    // listener only once.
    var listenersCopy: Set<T> = synchronized(this) { this.toSet() }
    val handler = Handler(Looper.getMainLooper())
    if (Looper.myLooper() == handler.looper) {
        // We're on the UI thread already!
        for (o in listenersCopy) {
            block(o)
        }
    } else {
        // On Android we must use the UI thread to callback!
        val r: Runnable = object : Runnable {
            override fun run() {
                for (o in listenersCopy) {
                    block(o)
                }
            }
        }

        // Off the main thread this returns before any block runs.
        handler.post(r)
    }
}

inline fun<T> Iterable<T>.callListenersOnCurrentThread(crossinline block: (T) -> Unit) {
    var listenersCopy: Set<T> = synchronized(this) { this.toSet() }
    for (o in listenersCopy) {
        block(o)
    }
}

fun<T> MutableCollection<T>.addListener(listener: T) {
    synchronized(this) {
        this.add(listener)
    }
}

fun<T> MutableCollection<T>.removeListener(listener: T) {
    synchronized(this) {
        this.remove(listener)
    }
}
