/*
 * Routes three native vendor model events to one static VendorCallback: incoming messages,
 * requests for a message to publish, and send completion with an error code. Each path checks the
 * callback first and throws RuntimeException when none has been set through setVendorCallback.
 */
package com.belrinor.bluetoothmesh.adk_low;

class VendorCallbackNative {

	private static VendorCallback vendorCallback;

	static VendorCallback getVendorCallback() {
		return vendorCallback;
	}

	static void setVendorCallback(VendorCallback vendorCallback) {
		VendorCallbackNative.vendorCallback = vendorCallback;
	}

	static void mesh_vendor_model_message_handler_fn_cb(Model model, int src,
			int dst, int appKeyIndex, byte[] data, byte[] userData,
			int eventCode) {
		checkCallback();
		vendorCallback.message(model, src, dst, appKeyIndex, data, userData, eventCode);
	}

	static VendorPublishMessage mesh_vendor_model_publish_fn_cb(
			Model clientModelHandle) {
		checkCallback();
		// The returned message, null included, goes back to native code unchanged.
		return vendorCallback.publishingMessage(clientModelHandle);
	}

	static void mesh_send_cb_cb(int errorCode, Model model) {
		checkCallback();
		vendorCallback.publishingMessageComplete(errorCode, model);
	}

	private static void checkCallback() {
		if(vendorCallback == null) {
			throw new RuntimeException("Missing VendorCallback");
		}
	}
}
