/*
 * Pairs a generic request type with its raw payload bytes.
 */
package com.belrinor.bluetoothmesh.adk_low;

import java.util.Arrays;

public class GenericRequest {

    private GenericRequestType genericRequestType;
    private byte[] data;

    public GenericRequest(GenericRequestType genericRequestType, byte[] data) {
        this.genericRequestType = genericRequestType;
        this.data = data;
    }

    public GenericRequestType getGenericRequestType() {
        return genericRequestType;
    }

    public byte[] getData() {
        // Returns the stored array itself, so changes the caller makes to it show up in this
        // request.
        return data;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the byte values, e.g. [1, 0], rather than an array identity.
        return "GenericRequest{" +
                "genericRequestType=" + genericRequestType +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
