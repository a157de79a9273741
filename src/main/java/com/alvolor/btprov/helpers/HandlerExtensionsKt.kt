package com.alvolor.btprov.helpers

import android.os.Handler
import android.os.Looper

inline operator fun Handler.invoke(crossinline block: () -> Unit) {
    // Same-thread calls run before this returns, ahead of messages already queued; other threads
    // get queued order.
    if (Looper.myLooper() == looper) {
        // We are on the same thread - run immediately
        block()
    } else {
        // Offload to correct thread
        post(object : Runnable {
            override fun run() {
                block()
            }
        })
    }
}

// Posts the block, delayed when delayMillis is positive
inline fun Handler.post(delayMillis: Long = 0, crossinline block: () -> Unit) {
    // Zero or negative delays post without delay; the block never runs inline.
    if (delayMillis > 0) {
        postDelayed(object : Runnable {
            override fun run() {
                block()
            }
        }, delayMillis)
    } else {
        // Offload to correct thread
        post(object : Runnable {
            override fun run() {
                block()
            }
        })
    }
}
