/*
 * Holds a single static TimeCallback and forwards native time model messages to it, converting the
 * int event code through TimeCallback.EVENT_TYPE.fromCode. setCallback must run before any message
 * arrives.
 */
package com.belrinor.bluetoothmesh.adk_low;

import java.util.Arrays;

public class TimeCallbackNative {

	private static TimeCallback callback;

	static TimeCallback getCallback() {
		return callback;
	}

	static void setCallback(TimeCallback callback) {
		TimeCallbackNative.callback = callback;
	}

	static void mesh_time_model_message_handler_fn_cb(int element, int src,
			int dst, int appKeyIndex, int eventCode, byte[] data) {
		// Checks before logging so a missing callback fails with a named RuntimeException, not a
		// NullPointerException.
		checkCallback();
		android.util.Log.d(Mesh.TAG, "mesh_time_model_message_handler_fn_cb" + 
				" element=" + element + 
				" src=" + src + 
				" dst=" + dst + 
				" appKeyIndex=" + appKeyIndex + 
				" eventCode=" + eventCode + 
				" data=" + Arrays.toString(data));
		
		callback.message(element, src, dst, appKeyIndex, TimeCallback.EVENT_TYPE.fromCode(eventCode), data);
	}

	private static void checkCallback() {
		if(callback == null) {
			throw new RuntimeException("Missing TimeCallback");
		}
	}
}
