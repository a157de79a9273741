/*
 * Fails when a required collection is null or has no items.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import java.util.Collection;

/**
 * Fails for a null or an empty collection.
 */
class NotEmptyValidator implements Validating {

    private final Collection<?> value;
    private final String name;

    NotEmptyValidator(Collection<?> value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public ImportError validate() {
        // Null means the check passed.
        return value == null || value.isEmpty() ? new ImportError(name + ": is empty") : null;
    }
}
