/*
 * Yields message, or the exception's simple class name when message is null.
 */
package com.alvolor.btprov.helpers

val Exception.what: String
    get() {
        return message ?: this.javaClass.simpleName
    }
