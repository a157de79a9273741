package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.data_model.provisioner.AddressRange;

/**
 * An address range of a provisioner; ProvisionerImport checks it against the limits for its kind.
 */
public class AddressRangeImport extends AddressRange {

    AddressRangeImport(int lowAddress, int highAddress) {
        super(lowAddress, highAddress);
    }
}
