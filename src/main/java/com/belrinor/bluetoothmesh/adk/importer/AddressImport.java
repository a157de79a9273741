/*
 * Holds either a plain address or a virtual label, depending on which constructor ran. Validation
 * and import both branch on whether the plain address is null.
 */
package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.model.AddressImpl;

/**
 * A publication address: a plain address or a virtual address label.
 */
public class AddressImport extends Validatable {

    private Integer address;
    private byte[] virtualAddress;

    AddressImport(int address) {
        this.address = address;
    }

    AddressImport(byte[] virtualAddress) {
        this.virtualAddress = virtualAddress;
    }

    @Override
    void setValidators() {
        // A plain address needs no check, so only the virtual-label form must be non-null.
        if (address == null) validators.add(new NotNullValidator(virtualAddress, "Publish virtual address"));
    }

    AddressImpl performImport() {
        // The plain address wins whenever it is set.
        return address != null ? new AddressImpl(address) : new AddressImpl(virtualAddress);
    }
}
