package com.alvolor.btprov.service.internal

/**
 * Helper to start the validate cache loop in the scanner
 */
internal class StartValidateCacheRunnable(private val scanner: DeviceScanner) : Runnable {
    /**
     * Starts the first cache check; validateCache then keeps rescheduling itself.
     */
    override fun run() {
        scanner.validateCache()
    }
}
