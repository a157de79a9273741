package com.belrinor.bluetoothmesh.adk.data_model.group;

import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.internal.data_model.group.GroupImpl;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;

import java.util.Set;
import java.util.UUID;

/**
 * removeGroup reports through its callback, while removeOnlyFromLocalStructure throws
 * DatabaseException directly. getVirtualAddress has a value only when one is assigned.
 */
public interface Group {

	/**
	 * Returns the name of group
	 * @return name of this Group
	 */
	String getName();

	/**
	 * This function changes the name of this group
	 *
	 * @param name          name of this group
	 * @throws GroupChangeNameException if the name could not be changed
	 */
	void setName(String name) throws GroupChangeNameException;

	/**
	 * Returns the subnet assigned to this group
	 * @return subnet This group is assigned to
	 */
	Subnet getSubnet();

	/**
	 * Returns group address of this group
	 * @return address of this Group
	 */
	Integer getAddress();

	/**
	 * Returns group AppKey of this group
	 * @return AppKey of this Group
	 */
	AppKey getAppKey();

	/**
	 * Returns all the sig models which are assigned to this group.
	 * @return sig model list
	 */
	Set<SigModel> getSigModels();

	/**
	 * Returns all the vendor models which are assigned to this group.
	 * @return vendor model list
	 */
	Set<VendorModel> getVendorModels();

	/**
	 * Returns all the nodes which are assigned to this group.
	 @return node list
	 */
	Set<Node> getNodes();

	/**
	 * Removes group.
	 *
	 * @param groupRemovalCallback callback for event related to group removal
	 */
	void removeGroup(GroupRemovalCallback groupRemovalCallback);

	/**
	 * Removes group only from local structure.
	 *
	 * @throws DatabaseException If group removal did not succeed
	 */
	void removeOnlyFromLocalStructure() throws DatabaseException;

	/**
	 * Returns the virtual address of this group if it is assigned
	 * @return virtual address of this group
	 */
	UUID getVirtualAddress();

	/**
	 * Declared with the internal GroupImpl type, so callers of this method depend on the internal
	 * package.
	 */
	GroupImpl getParentGroup();

	/**
	 * Deprecated. getAddress is the non-deprecated accessor for this group's address.
	 */
	@Deprecated
	Integer getPublicationAddress();

	/**
	 * Deprecated along with getPublicationAddress.
	 */
	@Deprecated
	Integer getSubscriptionAddress();

}
