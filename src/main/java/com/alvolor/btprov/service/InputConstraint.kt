package com.alvolor.btprov.service

// Constraint that user or device input has to satisfy
interface InputConstraint {

    // Returns the input adjusted so that it satisfies the constraint
    // NOTE: The adjusted input may differ from the given input
    fun makeCompliant(input: String) : String
}
