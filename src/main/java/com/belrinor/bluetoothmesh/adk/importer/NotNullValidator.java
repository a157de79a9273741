/*
 * Reports a required import value as missing: validate returns an ImportError naming it when the
 * value is null, otherwise null.
 */
package com.belrinor.bluetoothmesh.adk.importer;

class NotNullValidator implements Validating {

    private final Object value;
    private final String name;

    NotNullValidator(Object value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public ImportError validate() {
        return value == null ? new ImportError(name + ": is null") : null;
    }
}
