/*
 * Vendor model identified by one integer id that packs a company identifier and a model
 * identifier. The constructor that takes an id always marks the model as non-SIG.
 */
package com.belrinor.bluetoothmesh.adk.internal.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

public class VendorModelImpl extends ModelImpl implements VendorModel {

    private int id;

    public VendorModelImpl() {
        super();
    }

    public VendorModelImpl(int id, String name, ElementImpl meshElement) {
        super(name, meshElement, false);
        this.id = id;
    }

    @Override
    public int vendorCompanyIdentifier() {
        // The company identifier is taken from the first two bytes of id, and the model identifier
        // below from the last two.
        return Utils.firstTwoBytesFrom(id);
    }

    @Override
    public int vendorAssignedModelIdentifier() {
        return Utils.lastTwoBytesFrom(id);
    }

    public int getId() {
        return id;
    }


    /**
     * Prints the id in hexadecimal, prefixed by the object's hash in hex.
     */
    @Override
    public String toString() {
        return "VendorModel@" + Integer.toHexString(hashCode()) +
                "{" +
                "id=0x" + Integer.toHexString(id)  +
                '}';
    }

}
