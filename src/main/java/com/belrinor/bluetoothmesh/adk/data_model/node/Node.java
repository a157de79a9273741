package com.belrinor.bluetoothmesh.adk.data_model.node;

import com.belrinor.bluetoothmesh.adk.data_model.dcd.DeviceCompositionData;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;
import com.belrinor.bluetoothmesh.adk.data_model.key.DevKey;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.data_model.node.NodeSecurityImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;

import java.util.Set;

/**
 * Provisioned device in the mesh network, identified by its device UUID. getElements is null until
 * the composition data has been read.
 */
public interface Node {

	/**
	 * Returns the name of this node
	 * @return name of this node
	 */
	String getName();

	/**
	 * This function changes the name of this node
	 *
	 * @param name name of this node
	 * @throws NodeChangeNameException if the name could not be changed
	 */
	void setName(String name) throws NodeChangeNameException;

	/**
	 * Returns device UUID of this node
	 * @return UUID bytes of this node
	 */
	byte[] getUuid();

	/**
	 * Returns address of the primary element of this node
	 * @return primary element address
	 */
	Integer getPrimaryElementAddress();

	/**
	 * Returns the groups this node is bound to
	 * @return groups of this node
	 */
	Set<Group> getGroups();

	/**
	 * Returns the subnets this node belongs to
	 * @return subnets of this node
	 */
	Set<Subnet> getSubnets();

	/**
	 * Returns Device Composition Data of this node
	 * @return composition data, null if not read yet
	 */
	DeviceCompositionData getDeviceCompositionData();

	/**
	 * Returns device key of this node
	 * @return DevKey of this node
	 */
	DevKey getDevKey();

	/**
	 * Returns elements of this node
	 * @return elements of this node, null if not known yet
	 */
	Element[] getElements();

	/**
	 * Returns settings of this node
	 * @return settings of this node
	 */
	NodeSettings getNodeSettings();

	/**
	 * Declared with the internal NodeSecurityImpl type, so callers of this method depend on the
	 * internal package.
	 */
	NodeSecurityImpl getNodeSecurity();

	/**
	 * Returns true if a proxy connection to this node is open
	 * @return proxy connection state
	 */
	boolean isConnectedAsProxy();

	/**
	 * Removes node only from local structure.
	 *
	 * @throws DatabaseException If node removal did not succeed
	 */
	void removeOnlyFromLocalStructure() throws DatabaseException;
}
