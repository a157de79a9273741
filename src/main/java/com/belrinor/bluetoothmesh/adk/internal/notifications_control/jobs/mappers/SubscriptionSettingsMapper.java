package com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.mappers;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.element.ElementImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.ModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.SigNotificationResponse;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.SubscriptionSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the addresses a node reports for a model's subscriptions into SubscriptionSettings. An
 * address is matched against the groups and node primary addresses of every network, a virtual
 * address (0x8000-0xBFFF) against the labels their nodes' models were subscribed to; one that
 * matches none gives settings of kind UNSET.
 */
public class SubscriptionSettingsMapper {

    /**
     * Maps the first reported address, which is the one a single add, remove or set names.
     */
    public SubscriptionSettings map(SigNotificationResponse responseObject) {
        int[] addresses = responseObject.getAddresses();
        if (addresses == null || addresses.length == 0) {
            return new SubscriptionSettings();
        }
        return map(addresses[0]);
    }

    public Set<SubscriptionSettings> mapAsSet(SigNotificationResponse responseObject) {
        Set<SubscriptionSettings> settings = new HashSet<>();
        if (responseObject.getAddresses() != null) {
            for (int address : responseObject.getAddresses()) {
                settings.add(map(address));
            }
        }
        return settings;
    }

    SubscriptionSettings map(int address) {
        for (NetworkImpl network : BluetoothMeshImpl.getInstance().getNetworksImpl()) {
            for (SubnetImpl subnet : network.getSubnetsImpl()) {
                for (GroupImpl group : subnet.getGroupsImpl()) {
                    if (group.getAddress() == address) {
                        return new SubscriptionSettings(group);
                    }
                }
            }
            for (NodeImpl node : network.getNodesImpl()) {
                if (node.getPrimaryElementAddress() == address) {
                    return new SubscriptionSettings(node);
                }
                if (address < 0x8000 || address >= 0xC000 || node.getElementsImpl() == null) {
                    continue;
                }
                for (ElementImpl element : node.getElementsImpl()) {
                    List<ModelImpl> models = new ArrayList<ModelImpl>(element.getSigModelsImpl());
                    models.addAll(element.getVendorModelsImpl());
                    for (ModelImpl model : models) {
                        byte[] label = model.getModelSettings().findLabel(address);
                        if (label != null) {
                            return new SubscriptionSettings(label);
                        }
                    }
                }
            }
        }
        return new SubscriptionSettings();
    }
}
