/*
 * Pairs a byte array of opcodes with the handler for a local vendor model; both are stored as
 * given and returned by the getters.
 */
package com.belrinor.bluetoothmesh.adk.notification_control.settings;

/**
 * Opcodes a local vendor model handles and the handler their messages go to.
 */
public class LocalVendorSettings {

    private byte[] opCodes;
    private LocalVendorSettingsMessageHandler localVendorSettingsMessageHandler;

    public LocalVendorSettings(byte[] opCodes, LocalVendorSettingsMessageHandler localVendorSettingsMessageHandler) {
        // The array is kept by reference, so later changes the caller makes to it show through
        // getOpCodes.
        this.opCodes = opCodes;
        this.localVendorSettingsMessageHandler = localVendorSettingsMessageHandler;
    }

    public byte[] getOpCodes() {
        return opCodes;
    }

    public LocalVendorSettingsMessageHandler getLocalVendorSettingsMessageHandler() {
        return localVendorSettingsMessageHandler;
    }
}
