package com.belrinor.bluetoothmesh.adk.importer;

import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.HashSet;
import java.util.Set;

/**
 * A subnet with its net key and groups. The subnet whose net key index is 0 becomes the primary
 * one.
 */
public class SubnetImport extends Validatable {

    private final NetKeyImport netKey;
    private String name;
    private final Set<GroupImport> groups = new HashSet<>();

    /**
     * Null until performImport has run.
     */
    private SubnetImpl impl;

    SubnetImport(NetKeyImport netKey) {
        this.netKey = netKey;
    }

    @Override
    void setValidators() {
        validators.add(new NotNullValidator(netKey, "Subnet net key"));
        if (netKey != null) validators.add(new NotNullValidator(netKey.getKey(), "Subnet net key value"));
    }

    public void setName(String name) {
        this.name = name;
    }

    public GroupImport createGroup(int address, int appKeyIndex, byte[] appKey) {
        GroupImport gi = new GroupImport(address, appKeyIndex, appKey);
        groups.add(gi);
        return gi;
    }

    public NetKeyImport getNetKey() {
        return netKey;
    }

    /**
     * The net key and then each group's app key are added to the stack.
     */
    SubnetImpl performImport(NetworkImpl network) throws ApiException {
        impl = new SubnetImpl(name, netKey.getIndex() == 0, netKey.performImport(), network);
        for (GroupImport gi : groups) {
            impl.addGroup(gi.performImport(impl));
        }
        return impl;
    }

    SubnetImpl getImpl() {
        return impl;
    }
}
