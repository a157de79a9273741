package com.belrinor.bluetoothmesh.adk.internal.util;

public class MeshAddressUtils {

    private static final int LABEL_UUID_LENGTH = 16;

    private MeshAddressUtils() {}

    /**
     * A virtual address is a 16-byte label UUID. A missing, short or all-zero label counts as no
     * virtual address.
     */
    public static boolean isVirtualAddressValid(byte[] virtualAddress) {
        if (virtualAddress == null || virtualAddress.length != LABEL_UUID_LENGTH) {
            return false;
        }
        for (byte b : virtualAddress) {
            if (b != 0) return true;
        }
        return false;
    }
}
