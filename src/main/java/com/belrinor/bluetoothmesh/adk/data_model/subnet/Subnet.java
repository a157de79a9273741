package com.belrinor.bluetoothmesh.adk.data_model.subnet;

import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.data_model.key.NetKey;
import com.belrinor.bluetoothmesh.adk.data_model.network.Network;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;

import java.util.Set;

/**
 * Check canCreateGroup before createGroup, whose failures arrive as GroupCreationException.
 * removeSubnet reports through its callback, while removeOnlyFromLocalStructure throws
 * DatabaseException directly. Only the three-argument createGroup is not deprecated.
 */
public interface Subnet {
	/**
	 * Returns the name of this subnet
	 * @return name of this subnet
	 */
	String getName();

	/**
	 * This function changes the name of this subnet
	 *
	 * @param name          name of this subnet
	 * @throws SubnetChangeNameException if the name could not be changed
	 */
	void setName(String name) throws SubnetChangeNameException;

	/**
	 * Returns the network this subnet is assigned to
	 * @return network this subnet is assigned to
	 */
	Network getNetwork();

	/**
	 * Returns NetKey for this subnet
	 * @return NetKey of this subnet
	 */
	NetKey getNetKey();

	/**
	 * Returns the groups of this subnet
	 * @return groups of this subnet
	 */
	Set<Group> getGroups();

	/**
	 * Returns security of the subnet
	 * @return security of the subnet
	 */
	SubnetSecurity getSubnetSecurity();

	/**
	 * Removes subnet
	 *
	 * @param subnetRemovalCallback callback for event related to subnet removal
	 */
	void removeSubnet(SubnetRemovalCallback subnetRemovalCallback);

	/**
	 * Removes subnet only from local structure
	 *
	 */
	void removeOnlyFromLocalStructure() throws DatabaseException;

	/**
	 * Returns nodes assigned to this subnet
	 * @return nodes assigned to this subnet
	 */
	Set<Node> getNodes();

	/**
	 * Returns information about max groups for this subnet
	 * @return true if subnet can create group, false otherwise
	 */
	boolean canCreateGroup();

	/**
	 * Information if subnet is primary one
	 * @return true if subnet is primary
	 */
	boolean isPrimary();

	/**
	 * This function creates a group
	 *
	 * @param name          name of this group
	 * @param appKey        AppKey of the group
	 */
	@Deprecated
	Group createGroup(String name, AppKey appKey) throws GroupCreationException;

	/**
	 * Deprecated overload that takes neither an AppKey nor an address. Prefer createGroup(name,
	 * appKey, address).
	 */
	@Deprecated
	Group createGroup(String name) throws GroupCreationException;

	/**
	 * This function creates a group with provided group address
	 *
	 * @param name          name of this group
	 * @param appKey        AppKey of the group
	 * @param address       address of new group
	 */
	Group createGroup(String name, AppKey appKey, Integer address) throws GroupCreationException;
}
