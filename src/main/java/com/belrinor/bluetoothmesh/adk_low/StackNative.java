/*
 * Declares the native entry points into the mesh stack that this package calls from Java: keys,
 * models, element addresses, sequence numbers, IV index state, model bindings and subscriptions,
 * virtual addresses and proxy network matching. Every method is static, package-private and
 * implemented outside Java, so a call fails with UnsatisfiedLinkError unless the native library
 * has been loaded and linked first. Keys, UUIDs and addresses cross as raw byte arrays, indices
 * and states as plain ints, and models as Model objects. Many calls report failure by throwing
 * ApiException, while several getters declare no checked exception.
 */
package com.belrinor.bluetoothmesh.adk_low;

class StackNative {

	static native void mesh_stack_key_add_net(int keyIndex_NetId, byte[] key) throws ApiException;
	
	/**
	 * Same as the call above but also passes newKey and an int phase, both forwarded as given.
	 */
	static native void mesh_stack_key_add_net_full(int keyIndex_NetId, byte[] key, byte[] newKey, int phase) throws ApiException;
	
	static native void mesh_stack_key_add_app(int keyIndex_NetId, int keyIndex_AppKey, byte[] key) throws ApiException;
	
	/**
	 * Same as mesh_stack_key_add_app but also passes newKey.
	 */
	static native void mesh_stack_key_add_app_full(int keyIndex_NetId, int keyIndex_AppKey, byte[] key, byte[] newKey) throws ApiException;
	
	static native void mesh_stack_key_del(int key_id, int keyIndex) throws ApiException;
	
	/**
	 * Returns key bytes chosen by key_id and key_idx, with new_key forwarded as an int rather than
	 * a boolean.
	 */
	static native byte[] mesh_stack_key(int key_id, int key_idx, int new_key) throws ApiException;
	
	static native long mesh_stack_keys(int key_id);
	
	/**
	 * Takes and returns a Model, so each result can be passed back in as the next index.
	 */
	static native Model mesh_stack_iterate_models(Model index);
	
	/**
	 * Looks up a model by element address and model id, throwing ApiException rather than
	 * returning a value when the lookup fails.
	 */
	static native Model mesh_stack_bt_sig_model(int element_addr, int model_id) throws ApiException;
	
	static native Model mesh_stack_vendor_model(int element_addr, int company_id, int model_id) throws ApiException;
	
	static native int mesh_stack_element_addr(int index);
	
	/**
	 * Sequence number is read and set per address, and both directions can throw ApiException.
	 */
	static native int mesh_stack_seq(int address) throws ApiException;
	
	static native void mesh_stack_seq_set(int address, int seq) throws ApiException;
	
	static native int mesh_stack_iv_index();
	
	static native void mesh_stack_iv_index_set(int iv_index) throws ApiException;
	
	/**
	 * The IV index getters return plain ints with no checked exception, while each matching setter
	 * can throw ApiException.
	 */
	static native int mesh_stack_ivindex_recovery();
	
	static native void mesh_stack_ivindex_recovery_set(int value) throws ApiException;
	
	static native void mesh_stack_ivindex_update_request() throws ApiException;
	
	static native int mesh_stack_ivindex_update_state();
	
	static native void mesh_stack_ivindex_update_state_set(int state) throws ApiException;
	
	static native int mesh_stack_ivindex_update_test_mode();
	
	static native void mesh_stack_ivindex_update_test_mode_set(int test_mode) throws ApiException;
	
	static native void mesh_stack_model_binding_add(Model model, int keyId) throws ApiException;
	
	static native void mesh_stack_model_binding_del(Model model, int keyId) throws ApiException;
	
	/**
	 * Subscriptions take both an address index and a UUID byte array, so one call shape covers
	 * plain and virtual addresses.
	 */
	static native void mesh_stack_model_subscription_add(Model model, int address_idx, byte[] uuid) throws ApiException;
	
	static native void mesh_stack_model_subscription_del(Model model, int address_idx, byte[] uuid) throws ApiException;
	
	/**
	 * Returns an int handle; the ref, unref and mesh_stack_virtual_addr calls below all take that
	 * handle rather than the UUID.
	 */
	static native int mesh_stack_virtual_addr_add(byte[] uuid) throws ApiException;
	
	static native int mesh_stack_virtual_addr_find(byte[] uuid) throws ApiException;
	
	static native void mesh_stack_virtual_addr_ref(int handle) throws ApiException;
	
	static native void mesh_stack_virtual_addr_unref(int handle) throws ApiException;
	
	static native byte[] mesh_stack_virtual_addr(int handle) throws ApiException;
	
	static native boolean mesh_stack_proxy_service_network_match_for_address(int idx_net, byte[] address);
	
	static native boolean mesh_stack_proxy_service_network_match_key(byte[] data, byte[] net_key);
	
	/**
	 * Unlike the two boolean checks above, returns a MatchResult object for the same network index
	 * and address.
	 */
	static native MatchResult mesh_stack_proxy_service_network_match(int idx_net, byte[] address);
	
	static native int mesh_crypto_virtual_addr_hash(byte[] uuid) throws ApiException;
}
