/*
 * Receives vendor model messages, supplies a message to publish for a client model, and learns
 * each send's error code.
 */
package com.belrinor.bluetoothmesh.adk_low;

public interface VendorCallback {

	public void message(Model model, int src, int dst, int appKeyIndex,
			byte[] data, byte[] userData, int eventCode);

	public VendorPublishMessage publishingMessage(Model clientModelHandle);

	public void publishingMessageComplete(int errorCode,
			Model clientModelHandle);
}
