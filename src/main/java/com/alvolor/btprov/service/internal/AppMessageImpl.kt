/*
 * Holds one message's severity and text, stamps its creation time, and tracks a mutable seen flag.
 */
package com.alvolor.btprov.service.internal

import com.alvolor.btprov.service.AppMessage

class AppMessageImpl(

    override val severity: AppMessage.Severity,
    override val text: String

) : AppMessage {

    override val timestamp: Long = System.currentTimeMillis()
    override var seen: Boolean = false

}
