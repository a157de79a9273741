package com.alvolor.btprov.service

class NumbersOnlyInputConstraint: InputConstraint {
    override fun makeCompliant(input: String): String {
        // Drops every non-digit, so "12-ab3" becomes "123" and input with no digits becomes empty.
        return input.filter { it.isDigit() }
    }
}
