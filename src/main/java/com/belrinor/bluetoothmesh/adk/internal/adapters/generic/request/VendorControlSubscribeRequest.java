package com.belrinor.bluetoothmesh.adk.internal.adapters.generic.request;

import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;

/**
 * Subscribes the local copy of a vendor model to the address a node or a group publishes to.
 */
public class VendorControlSubscribeRequest {

    private final VendorModel vendorModel;
    private final int addr;

    /**
     * The node is addressed by its primary element.
     */
    public VendorControlSubscribeRequest(VendorModel vendorModel, NodeImpl node) {
        this.vendorModel = vendorModel;
        this.addr = node.getPrimaryElementAddress();
    }

    public VendorControlSubscribeRequest(VendorModel vendorModel, GroupImpl group) {
        this.vendorModel = vendorModel;
        this.addr = group.getAddress();
    }

    public VendorModel getVendorModel() {
        return vendorModel;
    }

    public int getAddr() {
        return addr;
    }
}
