/*
 * Wraps one address that a model setting names and compares by content, so that equal addresses
 * built separately count as equal and collapse into one entry in a hash set.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.Address;

import java.util.Arrays;
import java.util.Objects;

/**
 * Either a plain mesh address or a virtual address label; the other part stays null.
 */
public class AddressImpl implements Address {

    private Integer address;
    private byte[] virtualAddress;

    public AddressImpl(int address) {
        this.address = address;
    }

    public AddressImpl(byte[] virtualAddress) {
        this.virtualAddress = virtualAddress;
    }

    public byte[] getVirtualAddress() {
        return virtualAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddressImpl other = (AddressImpl) o;

        // Arrays.equals compares the label bytes rather than array references, and two null parts
        // count as equal.
        return Objects.equals(address, other.address) && Arrays.equals(virtualAddress, other.virtualAddress);
    }

    @Override
    public int hashCode() {
        // Hashes the label content to agree with equals; either null part adds 0.
        return 31 * Objects.hashCode(address) + Arrays.hashCode(virtualAddress);
    }
}
