/*
 * Truncates input to maxLength characters, e.g. limit 3: "abcd" becomes "abc"; shorter input
 * passes unchanged.
 */
package com.alvolor.btprov.service

class MaxLengthInputConstraint(val maxLength: Int) : InputConstraint {
    override fun makeCompliant(input: String): String {
        return when (input.length > maxLength) {
            true -> input.substring(0, maxLength)
            else -> input
        }
    }
}
