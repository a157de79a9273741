package com.belrinor.bluetoothmesh.adk.data_model.provisioner;

import java.util.List;
import java.util.UUID;

/**
 * Provisioner of a network with the address ranges allocated to it.
 */
public interface Provisioner {

	/**
	 * Returns the name of this provisioner
	 * @return name of this provisioner
	 */
	String getName();

	/**
	 * This function changes the name of this provisioner
	 *
	 * @param name name of this provisioner
	 * @throws ProvisionerChangeNameException if the name could not be changed
	 */
	void setName(String name) throws ProvisionerChangeNameException;

	/**
	 * Returns UUID of this provisioner
	 * @return UUID of this provisioner
	 */
	UUID getUuid();

	/**
	 * Returns unicast address ranges allocated to this provisioner
	 * @return unicast ranges
	 */
	List<AddressRange> getAllocatedUnicastRange();

	/**
	 * Returns group address ranges allocated to this provisioner
	 * @return group ranges
	 */
	List<AddressRange> getAllocatedGroupRange();

	/**
	 * Returns scene number ranges allocated to this provisioner
	 * @return scene ranges
	 */
	List<AddressRange> getAllocatedSceneRange();
}
