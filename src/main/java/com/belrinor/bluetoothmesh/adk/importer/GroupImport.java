package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.AppKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * A group of a subnet with its address and app key.
 */
public class GroupImport {

    private final int address;
    private final int appKeyIndex;
    private final byte[] appKey;
    private String name;

    /**
     * Null until performImport has run.
     */
    private GroupImpl impl;

    GroupImport(int address, int appKeyIndex, byte[] appKey) {
        this.address = address;
        this.appKeyIndex = appKeyIndex;
        this.appKey = appKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Adds the app key to the stack, bound to the subnet's net key.
     */
    GroupImpl performImport(SubnetImpl subnet) throws ApiException {
        impl = new GroupImpl(name, new AppKeyImpl(appKey, appKeyIndex, subnet), address, subnet);
        return impl;
    }

    GroupImpl getImpl() {
        return impl;
    }
}
