package com.alvolor.btprov.service.internal

/**
 * Helper to loop the validate cache method in the scanner
 */
internal class ValidateCacheRunnable(private val scanner: DeviceScanner) : Runnable {
    /**
     * Posted by validateCache each second while the scan is active.
     */
    override fun run() {
        scanner.validateCache()
    }
}
