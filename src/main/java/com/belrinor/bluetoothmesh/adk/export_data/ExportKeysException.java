/*
 * Checked exception from ExportKeys.export, carrying either a message or the underlying cause.
 */
package com.belrinor.bluetoothmesh.adk.export_data;

public class ExportKeysException extends Exception {

    public ExportKeysException(String detailed) {
        super(detailed);
    }

    public ExportKeysException(Throwable throwable) {
        super(throwable);
    }
}
