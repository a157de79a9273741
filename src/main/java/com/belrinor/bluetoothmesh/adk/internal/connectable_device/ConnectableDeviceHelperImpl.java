/*
 * Answers questions about advertising devices by comparing their advertisement data with mesh data
 * held by the global mesh instance, delegating each cryptographic or address check to the stack
 * utilities adapter. Node lookup walks every network, subnet and node; subnet lookup builds on
 * node lookup. Stack failures are logged and turned into null, empty or not-found results instead
 * of being thrown.
 */
package com.belrinor.bluetoothmesh.adk.internal.connectable_device;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceHelper;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDeviceMatchResult;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackUtilsAdapter;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisionerConnection;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConnectableDeviceHelperImpl implements ConnectableDeviceHelper {

    private static final String TAG = ConnectableDeviceHelperImpl.class.getSimpleName();

    private final StackUtilsAdapter stackUtilsAdapter;

    public ConnectableDeviceHelperImpl(StackUtilsAdapter stackUtilsAdapter) {
        this.stackUtilsAdapter = stackUtilsAdapter;
    }

    @Override
    public List<ConnectableDevice> filterUnprovisionedDevices(List<ConnectableDevice> devices) {
        List<ConnectableDevice> unprovisioned = new ArrayList<>();

        for (ConnectableDevice device : devices) {
            if (device.hasService(ProvisionerConnection.MESH_UNPROVISIONED_SERVICE)) {
                unprovisioned.add(device);
            }
        }

        return unprovisioned;
    }

    @Override
    public NodeImpl findNode(ConnectableDevice device) {
        // The first node whose identity matches is returned; a node listed under several subnets
        // may be tested more than once.
        for (NetworkImpl network : BluetoothMeshImpl.getInstance().getNetworksImpl()) {
            for (SubnetImpl subnet : network.getSubnetsImpl()) {
                for (NodeImpl node : subnet.getNodesImpl()) {

                    byte[] uuid = node.getUuid();

                    try {
                        if (stackUtilsAdapter.deviceIdentityMatches(uuid, device.getAdvertisementData())) {
                            return node;
                        }
                    } catch (ApiException e) {
                        Logger.e(TAG, String.format("Could not match uuid: %s with advertisement data %s",
                                Arrays.toString(uuid), Arrays.toString(device.getAdvertisementData())
                        ), e);
                    }
                }

            }
        }
        // No match, or no networks at all, gives null.
        return null;
    }

    @Override
    public Set<Subnet> findSubnets(ConnectableDevice device) {

        NodeImpl node = findNode(device);

        // An unknown device yields a new empty set rather than null.
        if (node == null)
            return new HashSet<>();

        return node.getSubnets();
    }

    @Override
    public Integer getAddress(byte[] deviceUuid) {
        try {
            return stackUtilsAdapter.addressByDeviceUUID(deviceUuid);
        } catch (ApiException e) {
            Logger.e(TAG, "getAddress:error=" + new ErrorType(e));
            // Any stack error becomes null, so callers must treat null as "address not found".
            return null;
        }
    }

    @Override
    public ConnectableDeviceMatchResult getNetworkMatchResult(int globalNetworkIndex, byte[] advertisementData) {
        try {
            return stackUtilsAdapter.getNetworkMatchResult(globalNetworkIndex, advertisementData);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so code further up the thread can still see the
            // interruption, then null is returned as no result.
            Thread.currentThread().interrupt();
            Logger.e(TAG, "getNetworkMatchResult:InterruptedException");
            return null;
        }
    }

    @Override
    public boolean doesNetKeyMatch(byte[] networkKey, ConnectableDevice connectableDevice) {
        return stackUtilsAdapter.doesNetKeyMatch(networkKey, connectableDevice.getAdvertisementData());
    }
}
