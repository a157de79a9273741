package com.belrinor.bluetoothmesh.adk_low;

/**
 * Result of StackNative.mesh_stack_proxy_service_network_match, made by native code through the
 * constructor. match is 0 when the advertising data matches no network; otherwise keyIndex is the
 * index of the matching network key.
 */
public class MatchResult {

    private final int keyIndex;
    private final int match;

    MatchResult(int keyIndex, int match) {
        this.keyIndex = keyIndex;
        this.match = match;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getMatch() {
        return match;
    }
}
