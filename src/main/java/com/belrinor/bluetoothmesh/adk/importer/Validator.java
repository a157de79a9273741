package com.belrinor.bluetoothmesh.adk.importer;

/**
 * Runs the checks of a nested import object. A null object passes; NotNullValidator covers the
 * objects that are required.
 */
class Validator implements Validating {

    private final Validatable validatable;

    Validator(Validatable validatable) {
        this.validatable = validatable;
    }

    @Override
    public ImportError validate() {
        return validatable == null ? null : validatable.validate();
    }
}
