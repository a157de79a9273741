/*
 * Runs a callback repeatedly on an Android Handler, re-posting itself after each run with the
 * given delay, and records every live loop in a companion set guarded by locking on that set.
 * Construction registers the loop and posts the first run; each run checks the running flag before
 * calling the callback. stop() clears the flag, cancels pending runs and deregisters on the
 * handler's own looper thread, posting itself there when called from another thread. stopAll stops
 * each registered loop, then empties the set and calls the completion handler.
 */
package com.alvolor.btprov.helpers

import android.os.Handler
import android.os.Looper
import java.util.logging.Logger

class HandlerLoop(
    private val mHandler: Handler,
    private val mName: String,
    period: Long,
    callback: () -> Unit
) {

    companion object {
        /**
         * Holds loops that have started and not yet stopped; every access locks on this set.
         */
        private val mInstances = mutableSetOf<HandlerLoop>()

        fun stopAll(completionHandler: (() -> Unit)? = null) {
            synchronized(mInstances) {
                // Iterates over a copy because stop() on the looper thread removes the instance
                // from this set while the loop is running; the lock is reentrant, so it does not
                // block.
                for (instance in mInstances.toList()) {
                    instance.stop()
                }
                mInstances.clear()
            }
            // Called once the set is cleared; loops stopped from another thread only stop when
            // their posted task runs, which can be later.
            completionHandler?.invoke()
        }
    }

    private val mRunnable = object : Runnable {
        override fun run() {
            try {
                // A run already queued when the flag was cleared ends here without calling the
                // callback; the exception jumps to the catch that deregisters the loop.
                if (!mRunning) {
                    mLogger.warning("Handler loop is no longer running, throwing exception to exit the loop.")
                    throw InterruptedHandlerLoopException()
                }
                callback()
                // Posted after the callback returns, so runs are spaced by period plus callback
                // time: a period of 1000 with a 200 ms callback starts a run every 1200 ms.
                mHandler.postDelayed(this, period)
            } catch (e: InterruptedHandlerLoopException) {
                // Exit the handler loop
                mLogger.warning("Handler loop exit success.")
                mRunning = false
                synchronized(mInstances) {
                    mInstances.remove(this@HandlerLoop)
                }
            }
        }
    }

    /**
     * Set before the init block posts the first run, since initializers and init run in
     * declaration order.
     */
    private var mRunning = true

    private val mLogger: Logger
        get() = Logger.getLogger(mName)

    fun stop() {
        // Changes state only on the handler thread, which is also the thread where the runnable
        // reads the flag.
        if (Looper.myLooper() == mHandler.looper) {
            if (mRunning) {
                mLogger.info("Stopping handler loop.")
                mRunning = false
                mHandler.removeCallbacks(mRunnable)
                synchronized(mInstances) {
                    mInstances.remove(this)
                }
            }
        } else {
            // From any other thread the stop is queued, and stop() returns before it has taken
            // effect.
            mHandler.post(object : Runnable {
                override fun run() {
                    if (mRunning) {
                        mLogger.info("Stopping handler loop.")
                        mRunning = false
                        mHandler.removeCallbacks(mRunnable)
                        synchronized(mInstances) {
                            mInstances.remove(this@HandlerLoop)
                        }
                    }
                }
            })
        }
    }

    init {
        synchronized(mInstances) {
            mInstances.add(this)
        }
        // Posted rather than called directly, so even the first callback runs on the handler
        // thread.
        mHandler.post(mRunnable)
    }
}
