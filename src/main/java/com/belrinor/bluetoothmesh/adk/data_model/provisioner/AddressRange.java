/*
 * Holds a low and a high address as boxed Integers, fixed at construction and read through
 * getters; neither null nor their order is checked.
 */
package com.belrinor.bluetoothmesh.adk.data_model.provisioner;

public class AddressRange {
	private Integer lowAddress;
	private Integer highAddress;

	public AddressRange(Integer lowAddress, Integer highAddress) {
		this.lowAddress = lowAddress;
		this.highAddress = highAddress;
	}

	public Integer getLowAddress() {
		return this.lowAddress;
	}

	public Integer getHighAddress() {
		return this.highAddress;
	}
}
