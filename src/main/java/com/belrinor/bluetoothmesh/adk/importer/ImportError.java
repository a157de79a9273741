package com.belrinor.bluetoothmesh.adk.importer;

/**
 * A validation problem found before import; its message says which value failed and why.
 */
public class ImportError {

    private final String message;

    ImportError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
