package com.belrinor.bluetoothmesh.adk.importer;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the import classes. Each validate call rebuilds the checks through setValidators, so
 * they see the values as they are at that moment, and runs them in order.
 */
public abstract class Validatable {

    List<Validating> validators = new ArrayList<>();

    /**
     * Adds this object's checks to validators.
     */
    abstract void setValidators();

    /**
     * @return the first error found, or null when every check passes
     */
    ImportError validate() {
        validators.clear();
        setValidators();
        for (Validating validator : validators) {
            ImportError error = validator.validate();
            if (error != null) return error;
        }
        return null;
    }
}
