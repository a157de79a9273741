/*
 * Holds message bytes and int flags; the array is stored and returned without copying.
 */
package com.belrinor.bluetoothmesh.adk_low;

public class VendorPublishMessage {

	private byte[] message;

	private int flags;

	public VendorPublishMessage(byte[] message, int flags) {
		this.message = message;
		this.flags = flags;
	}

	public byte[] getMessage() {
		return message;
	}

	public int getFlags() {
		return flags;
	}

}
