package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Java wrapper over StackNative for keys, IV index, sequence numbers, model bindings,
 * subscriptions and virtual addresses. Each method logs under Mesh.TAG and passes its arguments on
 * unchanged. Only this package can create an instance.
 */
public class Stack {

    Stack() {}

    /**
     * Install a network key
     *
     * @param netIndex the key index
     * @param key the key of the network
     * @throws ApiException
     */
    public void mesh_stack_key_add_net(int netIndex, byte[] key) throws ApiException {
        // Only the index is logged. Key bytes never reach the log in any key method.
        Log.d(Mesh.TAG, "mesh_stack_key_add_net: net_index=" + netIndex);
        StackNative.mesh_stack_key_add_net(netIndex, key);
    }

    /**
     * Installs a network key with current and old key options
     *
     * @param netIndex the key index
     * @param currentKey the current key
     * @param oldKey the old key
     * @param krPhase the key refresh phase
     * @throws ApiException
     */
    public void mesh_stack_key_add_net_full(int netIndex, byte[] currentKey, byte[] oldKey, int krPhase) throws ApiException {
        // Both keys are left out of the log; only the index and the key refresh phase are written.
        Log.d(Mesh.TAG, "mesh_stack_key_add_net_full: net_index=" + netIndex + " kr_phase=" + krPhase);
        StackNative.mesh_stack_key_add_net_full(netIndex, currentKey, oldKey, krPhase);
    }

    /**
     * Install an application key
     *
     * @param netIndex
     * @param appIndex
     * @param key
     * @throws ApiException
     */
    public void mesh_stack_key_add_app(int netIndex, int appIndex, byte[] key) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_key_add_app: net_index=" + netIndex + " app_index=" + appIndex);
        // The network index is passed along with the application index, naming the network key the
        // application key belongs to.
        StackNative.mesh_stack_key_add_app(netIndex, appIndex, key);
    }

    /**
     * Install an application key with current and old key options.
     *
     * @param netIndex the network key index
     * @param appIndex the application key index
     * @param currentKey the current key
     * @param oldKey the old key
     * @throws ApiException
     */
    public void mesh_stack_key_add_app_full(int netIndex, int appIndex, byte[] currentKey, byte[] oldKey) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_key_add_app_full: net_index=" + netIndex + " app_index=" + appIndex);
        StackNative.mesh_stack_key_add_app_full(netIndex, appIndex, currentKey, oldKey);
    }

    /**
     * Get current IV index value
     *
     * @return IV Index
     */
    public int mesh_stack_iv_index() {
        // The value is read before logging, so the log shows exactly what is returned.
        int ivIndex = StackNative.mesh_stack_iv_index();
        Log.d(Mesh.TAG, "mesh_stack_iv_index: ivIndex=" + ivIndex);
        return ivIndex;
    }

    /**
     * Send request of IV Index value to the network
     *
     * @throws ApiException
     */
    public void mesh_stack_ivindex_update_request() throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_ivindex_update_request");
        StackNative.mesh_stack_ivindex_update_request();
    }

    /**
     * Set current IV Index value
     *
     * @param ivIndex the new IV index value
     * @throws ApiException
     */
    public void mesh_stack_iv_index_set(int ivIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_iv_index_set");
        // ivIndex is passed through without being logged.
        StackNative.mesh_stack_iv_index_set(ivIndex);
    }

    /**
     * Read IV Index recovery state (allowed/prohibited)
     *
     * @return IV Index recovery state (allowed/prohibited)
     */
    public int mesh_stack_ivindex_recovery() {
        int state = StackNative.mesh_stack_ivindex_recovery();
        Log.d(Mesh.TAG, "mesh_stack_ivindex_recovery:" + "state=" + state);
        return state;
    }

    /**
     * Set IV Index recovery state
     *
     * @param state the new IV Index recovery state
     * @throws ApiException
     */
    public void mesh_stack_ivindex_recovery_set(int state) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_ivindex_recovery_set: state=" + state);
        StackNative.mesh_stack_ivindex_recovery_set(state);
    }

    /**
     * Read IV Index update state (allowed/prohibited)
     *
     * @return IV Index update state (allowed/prohibited)
     */
    public int mesh_stack_ivindex_update_state() {
        int state = StackNative.mesh_stack_ivindex_update_state();
        Log.d(Mesh.TAG, "mesh_stack_ivindex_update_state:" + "state=" + state);
        return state;
    }

    /**
     * Set IV Index update state
     *
     * @param state the new IV Index update state
     * @throws ApiException
     */
    public void mesh_stack_ivindex_update_state_set(int state) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_ivindex_update_state_set: state=" + state);
        StackNative.mesh_stack_ivindex_update_state_set(state);
    }

    /**
     * Read IV Index test mode value
     *
     * @return IV Index test mode value
     */
    public int mesh_stack_ivindex_update_test_mode() {
        int state = StackNative.mesh_stack_ivindex_update_test_mode();
        Log.d(Mesh.TAG, "mesh_stack_ivindex_update_test_mode:" + "state=" + state);
        return state;
    }

    /**
     * Set IV Index test mode value.
     * 
     * <b>NOTE</b> This function is intended for test applications only and must not be enabled for production.
     *
     * @param value the test mode value
     * @throws ApiException
     */
    public void mesh_stack_ivindex_update_test_mode_set(int value) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_ivindex_update_test_mode_set: state=" + value);
        // For test applications only; not to be enabled in production.
        StackNative.mesh_stack_ivindex_update_test_mode_set(value);
    }

    /**
     * Retrieve the sequence number for given IV Index
     *
     * @param ivIndex
     * @return the sequence number in IV Index ivIndex.
     * @throws ApiException
     */
    public int mesh_stack_seq(int ivIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_seq: index=" + ivIndex);
        // The returned sequence number is not logged.
        return StackNative.mesh_stack_seq(ivIndex);
    }

    /**
     * Update the stored sequence number
     *
     * @param ivIndex IV Index for which to update sequence number
     * @param seq new sequence number
     * @throws ApiException
     */
    public void mesh_stack_seq_set(int ivIndex, int seq) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_seq_set: index=" + ivIndex + " seq=" + seq);
        StackNative.mesh_stack_seq_set(ivIndex, seq);
    }

    /**
     * Delete a key
     *
     * @param keyType the key type
     * @param keyIndex the index of key to delete
     * @throws ApiException
     */
    public void mesh_stack_key_del(MESH_CRYPTO_KEY_TYPE keyType, int keyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_key_del mesh_crypto_key_type=" + keyType + " keyIndex=" + keyIndex);
        // The key type crosses to native as its ordinal (NET=0, APP=1, DEV=2). Reordering
        // MESH_CRYPTO_KEY_TYPE changes which key type the native side receives.
        StackNative.mesh_stack_key_del(keyType.ordinal(), keyIndex);
    }

    /**
     * Retrieve a key
     *
     * @param keyType the key type
     * @param keyIndex
     * @param keyCurrency the key currency, previous or current
     * @return the stored key value
     * @throws ApiException
     */
    public byte[] mesh_stack_key(MESH_CRYPTO_KEY_TYPE keyType, int keyIndex, KEY_CURRENCY keyCurrency) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_key mesh_crypto_key_type=" + keyType + " keyIndex=" + keyIndex + " key_currency=" + keyCurrency);
        // Currency is sent as its explicit value (PREVIOUS=0, CURRENT=1), while the key type is
        // sent as its ordinal. The returned key bytes are not logged.
        return StackNative.mesh_stack_key(keyType.ordinal(), keyIndex, keyCurrency.getValue());
    }

    /**
     * Iterate through all models on the node
     *
     * @param model input of the next iteration
     * @return the next model on the node
     */
    public Model mesh_stack_iterate_models(Model model) {
        Log.d(Mesh.TAG, "mesh_stack_iterate_models iter=" + model);
        // To walk all models, pass back the model returned by the previous call.
        return StackNative.mesh_stack_iterate_models(model);
    }


    /**
     * Bind an application key to a model
     *
     * @param model
     * @param appKeyIndex the application key index
     * @throws ApiException
     */
    public void mesh_stack_model_binding_add(Model model, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_model_binding_add model=" + model + " appKeyIndex=" + appKeyIndex);
        StackNative.mesh_stack_model_binding_add(model, appKeyIndex);
    }

    /**
     * Delete an app key binding from a model
     *
     * @param model
     * @param appKeyIndex
     * @throws ApiException
     */
    public void mesh_stack_model_binding_del(Model model, int appKeyIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_model_binding_del model=" + model + " appKeyIndex=" + appKeyIndex);
        StackNative.mesh_stack_model_binding_del(model, appKeyIndex);
    }

    /**
     * Adds a subscription address to the model
     *
     * @param model
     * @param addr the subscription address
     * @param va
     * @throws ApiException
     */
    public void mesh_stack_model_subscription_add(Model model, int addr, byte[] va) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_model_subscription_add model=" + model + " addr=" + addr + " va=" + Arrays.toString(va));
        // Arrays.toString logs "null" when va is null. The array itself is passed on unchanged.
        StackNative.mesh_stack_model_subscription_add(model, addr, va);
    }

    /**
     * Removes a subscription address from the model
     *
     * @param model
     * @param addr the subscription address
     * @param va
     * @throws ApiException
     */
    public void mesh_stack_model_subscription_del(Model model, int addr, byte[] va) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_model_subscription_del model=" + model + " addr=" + addr + " va=" + Arrays.toString(va));
        StackNative.mesh_stack_model_subscription_del(model, addr, va);
    }

    /**
     * Finds a vendor model based on model and vendor id
     *
     * @param element index of the element
     * @param vendor the vendor id
     * @param model the model id
     * @return The model found
     * @throws ApiException
     */
    public Model mesh_stack_vendor_model(int element, int vendor, int model) throws ApiException {
        Model result = StackNative.mesh_stack_vendor_model(element, vendor, model);
        Log.d(Mesh.TAG, "mesh_stack_vendor_model index=" + element + " vendorId=" + vendor + " modelId=" + model + " result=" + result);
        return result;
    }

    /**
     * Hash a virtual label
     *
     * @param label 16 byte virtual address.
     * @return 14 bit result of hash
     * @throws ApiException
     */
    public int mesh_crypto_virtual_addr_hash(byte[] label) throws ApiException {
        // Per the doc comment, the label is 16 bytes and the result is 14 bits, so it falls
        // between 0 and 16383.
        int result = StackNative.mesh_crypto_virtual_addr_hash(label);
        Log.d(Mesh.TAG, "mesh_crypto_virtual_addr_hash va=" + Arrays.toString(label) + " result=" + result);
        return result;
    }

    /**
     * Retrieve a virtual address from the subscription list
     *
     * @param idx the index
     * @return the virtual address
     * @throws ApiException
     */
    public byte[] mesh_stack_virtual_addr(int idx) throws ApiException {
        byte[] result = StackNative.mesh_stack_virtual_addr(idx);
        Log.d(Mesh.TAG, "mesh_stack_virtual_addr index=" + idx + " result=" + Arrays.toString(result));
        return result;
    }

    /**
     * Add a new virtual label
     *
     * @param virtualAddr virtual address
     * @return the subscription list index
     * @throws ApiException
     */
    public int mesh_stack_virtual_addr_add(byte[] virtualAddr) throws ApiException {
        // The returned subscription list index is the value that mesh_stack_virtual_addr, _ref and
        // _unref take.
        int result = StackNative.mesh_stack_virtual_addr_add(virtualAddr);
        Log.d(Mesh.TAG, "mesh_stack_virtual_addr_add addr=" + Arrays.toString(virtualAddr) + " result=" + result);
        return result;
    }

    /**
     * Increment the virtual address ref count
     *
     * @param idx the subscription list index
     * @throws ApiException
     */
    public void mesh_stack_virtual_addr_ref(int idx) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_virtual_addr_ref index=" + idx);
        // idx is a subscription list index, as returned by mesh_stack_virtual_addr_add or
        // mesh_stack_virtual_addr_find.
        StackNative.mesh_stack_virtual_addr_ref(idx);
    }

    /**
     * Decrement the virtual address ref count
     *
     * @param idx the subscription list index
     * @throws ApiException
     */
    public void mesh_stack_virtual_addr_unref(int idx) throws ApiException {
        Log.d(Mesh.TAG, "mesh_stack_virtual_addr_unref index=" + idx);
        StackNative.mesh_stack_virtual_addr_unref(idx);
    }

    /**
     * Find virtual address in the subscription list
     *
     * @param virtualAddr the virtual address to find
     * @return index
     * @throws ApiException
     */
    public int mesh_stack_virtual_addr_find(byte[] virtualAddr) throws ApiException {
        int result = StackNative.mesh_stack_virtual_addr_find(virtualAddr);
        Log.d(Mesh.TAG, "mesh_stack_virtual_addr_find addr=" + Arrays.toString(virtualAddr) + " result=" + result);
        return result;
    }

    /**
     * Return keys for given type
     *
     * @param keyType
     * @return
     */
    public long mesh_stack_keys(MESH_CRYPTO_KEY_TYPE keyType) {
        // Sent as the ordinal. The log shows both forms, for example "APP(1)".
        int keyTypeNumaric = keyType.ordinal();
        long result = StackNative.mesh_stack_keys(keyTypeNumaric);
        Log.d(Mesh.TAG, "mesh_stack_keys keyType=" + keyType.toString() + "(" + keyTypeNumaric + ") result=" + result);
        return result;
    }

    /**
     * From here on, results come straight from StackNative and nothing is logged.
     */
    public MatchResult mesh_stack_proxy_service_network_match(int index, byte[] data) {
        return StackNative.mesh_stack_proxy_service_network_match(index, data);
    }

    public boolean mesh_stack_proxy_service_network_match_for_address(int address, byte[] data) {
        return StackNative.mesh_stack_proxy_service_network_match_for_address(address, data);
    }

    public boolean mesh_stack_proxy_service_network_match_key(byte[] key1, byte[] key2) {
        return StackNative.mesh_stack_proxy_service_network_match_key(key1, key2);
    }

    /**
     * Declares ApiException, while mesh_stack_element_addr declares none.
     */
    public Model mesh_stack_bt_sig_model(int index, int model) throws ApiException {
        return StackNative.mesh_stack_bt_sig_model(index, model);
    }

    public int mesh_stack_element_addr(int index) {
        return StackNative.mesh_stack_element_addr(index);
    }

    /**
     * Used to indicate key currency (previous or current)
     */
    public enum KEY_CURRENCY {
        /**
         * Native receives these explicit values through getValue(), so reordering the constants
         * does not change them.
         */
        PREVIOUS(0), CURRENT(1);

        private final int value;

        KEY_CURRENCY(final int newValue) {
            value = newValue;
        }

        public int getValue() { return value; }
    }

    /**
     * Denote key type (network, application, device)
     */
    public enum MESH_CRYPTO_KEY_TYPE {
        /**
         * Order matters: each constant's ordinal is the code sent to native, so add new constants
         * only at the end.
         */
        NET, APP, DEV
    }
}
