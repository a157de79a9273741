package com.belrinor.bluetoothmesh.adk.importer;

/**
 * One import check.
 */
interface Validating {

    /**
     * @return the first problem found, or null when the check passes
     */
    ImportError validate();
}
