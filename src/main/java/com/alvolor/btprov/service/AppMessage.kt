/*
 * Declares a timestamped message with severity, text and a mutable seen flag.
 */
package com.alvolor.btprov.service

interface AppMessage {
    enum class Severity {
        High, Medium, Low
    }

    val timestamp: Long
    val severity: Severity

    val text: String
    var seen: Boolean
}
