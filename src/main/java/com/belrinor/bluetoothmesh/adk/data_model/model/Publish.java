package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * getTtl and getPeriod are boxed. A null TTL means the node default applies, so check before
 * unboxing.
 */
public interface Publish {
	/**
	 * Returns address to which this model should publish the messages
	 * @return publication address
	 */
	Address getAddress();

	/**
	 * Returns credentials used for this publication
	 * @return publication credentials
	 */
	Credentials getCredentials();

	/**
	 * Returns time to live (ttl) number. If this value is null, value from
	 * node defaults will be used
	 * @return default ttl
	 */
	Integer getTtl();

	/**
	 * Returns publication period for this model
	 * @return publication period
	 */
	Integer getPeriod();

	/**
	 * Returns retransmit settings for this publication
	 * @return publication retransmit settings
	 */
	Retransmit getRetransmit();
}
