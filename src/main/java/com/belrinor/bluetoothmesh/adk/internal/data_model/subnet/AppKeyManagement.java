package com.belrinor.bluetoothmesh.adk.internal.data_model.subnet;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out group addresses for new groups.
 */
public class AppKeyManagement {

    private static final int GROUP_ADDRESS_LOW = 0xC000;
    private static final int GROUP_ADDRESS_HIGH = 0xFEFF;

    /**
     * Returns the lowest group address, 0xC000 to 0xFEFF, that no group in any subnet of the
     * subnet's network uses, or null when all are taken.
     */
    public Integer getFirstAvailableAddress(SubnetImpl subnet) {
        Set<Integer> taken = new HashSet<>();
        for (Subnet networkSubnet : subnet.getNetwork().getSubnets()) {
            for (Group group : networkSubnet.getGroups()) {
                taken.add(group.getAddress());
            }
        }
        for (int address = GROUP_ADDRESS_LOW; address <= GROUP_ADDRESS_HIGH; address++) {
            if (!taken.contains(address)) {
                return address;
            }
        }
        return null;
    }
}
