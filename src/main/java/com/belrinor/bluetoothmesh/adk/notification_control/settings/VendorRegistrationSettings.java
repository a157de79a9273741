package com.belrinor.bluetoothmesh.adk.notification_control.settings;

/**
 * Opcodes a remote vendor model is registered for and the callback handling its messages and
 * publications.
 */
public class VendorRegistrationSettings {

    private byte[] opCodes;
    private VendorSettingsCallback vendorCallback;

    public VendorRegistrationSettings(byte[] opCodes, VendorSettingsCallback vendorCallback) {
        this.opCodes = opCodes;
        this.vendorCallback = vendorCallback;
    }

    public byte[] getOpCodes() {
        return opCodes;
    }

    public VendorSettingsCallback getVendorCallback() {
        return vendorCallback;
    }
}
