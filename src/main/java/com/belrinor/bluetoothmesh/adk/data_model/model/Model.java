package com.belrinor.bluetoothmesh.adk.data_model.model;

import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.group.Group;

import java.util.Set;

/**
 * Common view of SIG and vendor models. isSIGModel tells them apart and returns false for vendor
 * models.
 */
public interface Model {

	/**
	 * Returns boolean status if model is from SIG model specs
	 * @return true if model is sig model and false if model is vendor model
	 */
	boolean isSIGModel();

	/**
	 * Returns model id
	 * @return model id
	 */
	int getId();

	/**
	 * Returns the name of the model
	 * @return name of the model
	 */
	String getName();

	/**
	 * Returns model settings for this model
	 * @return ModelSettings object for this model
	 */
	ModelSettings getModelSettings();

	/**
	 * Returns element on which model is assigned
	 * @return Element object for this model
	 */
	Element getMeshElement();

	/**
	 * Returns groups which has this model assigned
	 * @return set of groups with this model assigned
	 */
	Set<Group> getBindedGroups();

}
