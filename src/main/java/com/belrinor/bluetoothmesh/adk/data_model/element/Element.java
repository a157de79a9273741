package com.belrinor.bluetoothmesh.adk.data_model.element;

import com.belrinor.bluetoothmesh.adk.data_model.model.Sensor;
import com.belrinor.bluetoothmesh.adk.data_model.model.SigModel;
import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

import java.util.Set;

/**
 * Addressable part of a node holding its models. The address is the node's primary element
 * address plus the element index.
 */
public interface Element {

	/**
	 * Returns unicast address of this element
	 * @return address of this element
	 */
	int getAddress();

	/**
	 * Returns index of this element in its node
	 * @return index of this element
	 */
	int getIndex();

	/**
	 * Returns location descriptor of this element
	 * @return location of this element
	 */
	Integer getLocation();

	/**
	 * Returns the name of this element
	 * @return name of this element
	 */
	String getName();

	/**
	 * This function changes the name of this element
	 *
	 * @param name name of this element
	 * @throws ElementChangeNameException if the name could not be changed
	 */
	void setName(String name) throws ElementChangeNameException;

	/**
	 * Returns node this element belongs to
	 * @return node of this element
	 */
	Node getNode();

	/**
	 * Returns sig models of this element
	 * @return sig model set
	 */
	Set<SigModel> getSigModels();

	/**
	 * Returns vendor models of this element
	 * @return vendor model set
	 */
	Set<VendorModel> getVendorModels();

	/**
	 * Returns sensors described by the Sensor Server model of this element
	 * @return sensor set, empty when the element has no Sensor Server model
	 */
	Set<Sensor> sensorsFromSensorServerModel();
}
