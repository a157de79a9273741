package com.belrinor.bluetoothmesh.adk.data_model.network;

import com.belrinor.bluetoothmesh.adk.data_model.key.NetKey;
import com.belrinor.bluetoothmesh.adk.data_model.provisioner.Provisioner;
import com.belrinor.bluetoothmesh.adk.data_model.scene.Scene;
import com.belrinor.bluetoothmesh.adk.data_model.scene.SceneCreateException;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.SubnetCreationException;
import com.belrinor.bluetoothmesh.adk.internal.database.DatabaseException;

import java.util.Set;
import java.util.UUID;

/**
 * Check canCreateSubnet before createSubnet, which reports failure by SubnetCreationException.
 * getTimestamp returns a boxed Long.
 */
public interface Network {

	/**
	 * Returns the name of this network
	 * @return name of this network
	 */
	String getName();

	/**
	 * Changes the name of this network
	 *
	 * @param name new name of the network
	 * @throws NetworkChangeNameException                if the name could not be changed
	 */
	void setName(String name) throws NetworkChangeNameException;

	/**
	 * Returns Provisioners assigned to this network
	 * @return Provisioners assigned to this network
	 */
	Set<Provisioner> getProvisioners();

	/**
	 * Returns Subnets assigned to this network
	 * @return Subnets assigned to this network
	 */
	Set<Subnet> getSubnets();

	/**
	 * Returns primary Subnet assigned to this network
	 * @return primary Subnet assigned to this network
	 */
	Subnet getPrimarySubnet();

	/**
	 * Creates a subnet
	 * @param name          name of the subnet
	 * @return created subnet
	 */
	Subnet createSubnet(String name) throws SubnetCreationException;

	/**
	 * Creates a subnet using the given NetKey
	 * @param name          name of the subnet
	 * @param netKey        NetKey used for creating new subnet
	 * @return created subnet
	 */
	Subnet createSubnet(String name, NetKey netKey) throws SubnetCreationException;

	/**
	 * Returns UUID of this network
	 * @return UUID of this network
	 */
	UUID getUuid();

	/**
	 * Returns timestamp of this network
	 * @return valid timestamp of this network
	 */
	Long getTimestamp();

	/**
	 * Returns version of this network
	 * @return valid version of this network
	 */
	String getVersion();

	/**
	 * Returns current Iv Index of this network
	 * @return valid Iv Index of this network
	 */
	int getCurrentIvIndex();

	/**
	 * State of the IV Index update process
	 */
	enum IvIndexUpdateState {
		/**
		 * getState maps by explicit case values rather than ordinal, so reordering these constants
		 * does not change its result.
		 */
		NORMAL,
		IN_PROGRESS;

		/**
		 * Maps a raw value: 0 gives NORMAL and 1 gives IN_PROGRESS. Any other value returns null
		 * rather than throwing, so callers must null-check.
		 */
		public static IvIndexUpdateState getState( int value) {
			switch (value) {
				case 0: {
					return NORMAL;
				}
				case 1: {
					return IN_PROGRESS;
				}
				// Unknown values, including negatives, fall through here to null.
				default: {
					return null;
				}

			}
		}
	}
	/**
	 * Requests an IV Update. Result of this request is returned in IvIndexUpdateEventHandler.onStart
	 * while starting IV Update process and in IvIndexUpdateEventHandler.onStop
	 * while finishing IV Update process.
	 */
	void requestIvIndexUpdate(IvIndexUpdateEventHandler ivIndexUpdateEventHandler);

	/**
	 * Returns true if subnet can be created at the time, false otherwise
	 * @return state of creating subnets
	 */
	boolean canCreateSubnet();

	/**
	 * Creates scene for network
	 * @param  sceneName    name of the scene
	 * @param  sceneNumber  number of the scene
	 */
	Scene createScene(String sceneName, int sceneNumber) throws SceneCreateException;

	/**
	 * Return scenes assigned to this network
	 * @return scenes assigned to this network
	 */
	Set<Scene> getScenes();

	/**
	 * Same as the Group and Subnet methods of this name: local removal only, with failures raised
	 * as DatabaseException.
	 */
	void removeOnlyFromLocalStructure() throws DatabaseException;

}
