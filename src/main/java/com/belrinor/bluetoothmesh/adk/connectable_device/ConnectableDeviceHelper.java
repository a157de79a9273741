package com.belrinor.bluetoothmesh.adk.connectable_device;

import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;

import java.util.List;
import java.util.Set;

/**
 * Matches connectable devices against the mesh networks known to the library.
 */
public interface ConnectableDeviceHelper {

    /**
     * Returns the devices that advertise the unprovisioned device service.
     * @param devices devices to filter
     * @return unprovisioned devices
     */
    List<ConnectableDevice> filterUnprovisionedDevices(List<ConnectableDevice> devices);

    /**
     * Finds the node whose identity the device advertises.
     * @param device device to look up
     * @return the node, or null if none matches
     */
    Node findNode(ConnectableDevice device);

    /**
     * Returns the subnets of the node the device belongs to.
     * @param device device to look up
     * @return subnets of the node, empty if no node matches
     */
    Set<Subnet> findSubnets(ConnectableDevice device);

    /**
     * Returns the primary address assigned to a device UUID.
     * @param deviceUuid device UUID
     * @return address, or null if the lookup failed
     */
    Integer getAddress(byte[] deviceUuid);

    /**
     * Matches advertisement data against a network.
     * @param globalNetworkIndex index of the network
     * @param advertisementData advertisement data of the device
     * @return match result, or null if the lookup was interrupted
     */
    ConnectableDeviceMatchResult getNetworkMatchResult(int globalNetworkIndex, byte[] advertisementData);

    /**
     * Checks if the device advertises with the given network key.
     * @param networkKey network key
     * @param connectableDevice device to check
     * @return true if the key matches
     */
    boolean doesNetKeyMatch(byte[] networkKey, ConnectableDevice connectableDevice);
}
