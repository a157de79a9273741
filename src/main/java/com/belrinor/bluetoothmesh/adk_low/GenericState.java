package com.belrinor.bluetoothmesh.adk_low;

import java.util.Arrays;

/**
 * A generic model state: its kind and its raw bytes. Native code builds the states it reports
 * through GenericCallbackNative with the (int, byte[]) constructor, passing the GenericStateType
 * id. Stores the caller's array without copying it.
 */
public class GenericState {

    private final GenericStateType kind;
    private final byte[] data;

    public GenericState(GenericStateType kind, byte[] data) {
        this.kind = kind;
        this.data = data;
    }

    /**
     * An id that names no GenericStateType leaves the kind null.
     */
    GenericState(int kindId, byte[] data) {
        this(findKind(kindId), data);
    }

    private static GenericStateType findKind(int kindId) {
        for (GenericStateType type : GenericStateType.values()) {
            if (type.getId() == kindId) return type;
        }
        return null;
    }

    public GenericStateType getKind() {
        return kind;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GenericState{" +
                "kind=" + kind +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
