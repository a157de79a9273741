package com.alvolor.btprov.service

class NoInputInputConstraint: InputConstraint {
    /**
     * Returns the input unchanged, so any string counts as compliant.
     */
    override fun makeCompliant(input: String): String {
        return input
    }
}
