/*
 * Checked error of the import, wrapping either a cause or a message.
 */
package com.belrinor.bluetoothmesh.adk.importer;

public class ImportException extends Exception {
    ImportException(Exception e) {
        super(e);
    }
    ImportException(String message) {
        super(message);
    }
}
