/*
 * Wraps ProvisionerNative thinly: each method logs its arguments or its result under Mesh.TAG and
 * passes the call through unchanged. It adds no checks of its own. Mesh creates one instance,
 * calls init from init_mesh and deinit from deinit_mesh, and exposes the instance through
 * getProvisioner. The ddb methods take a UUID, except mesh_provisioner_ddb_keys_by_addr, which
 * takes a mesh address.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

public class Provisioner {

    /**
     * Each constant carries a value that differs from its ordinal; for example, GATT has ordinal 0
     * but value 1. Reading ordinal() instead of value gives the opposite number.
     */
    public enum Bearer {
        GATT(1), ADV(0);

        int value;

        Bearer(int value) {
            this.value = value;
        }
    }

    Provisioner() {
        // make constructor accessible only in this package,
        // object of this class created only in Mesh
    }

    /**
     * Mesh.init_mesh calls this, and the handle it returns is what mesh_provisioner_deinit later
     * receives.
     */
    public int mesh_provisioner_init(ProvisionerConfig config) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_init");
        return ProvisionerNative.mesh_provisioner_init(config);
    }

    public void mesh_provisioner_deinit(int handle) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_deinit");
        ProvisionerNative.mesh_provisioner_deinit(handle);
    }

    /**
     * All six numbers go to native code unchanged after logging; no range is checked here.
     */
    public void mesh_provisioner_set_oob_requirements(int publicKey,
                                                     int authMethods,
                                                     int outputActions,
                                                     int inputActions,
                                                     int minSize,
                                                     int maxSize) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_set_oob_requirements " +
                "public_key=" + publicKey +
                " auth_methods=" + authMethods +
                " output_actions=" + outputActions +
                " input_actions=" + inputActions +
                " min_size=" + minSize +
                " max_size=" + maxSize);

        ProvisionerNative.mesh_provisioner_set_oob_requirements(publicKey, authMethods, outputActions, inputActions, minSize, maxSize);
    }

    /**
     * Only the UUID is logged; the data is passed on without being written to the log.
     */
    public void mesh_provisioner_oob_auth(byte[] uuid, byte[] data) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_oob_auth " +
                "uuid=" + Arrays.toString(uuid));

        ProvisionerNative.mesh_provisioner_oob_auth(uuid, data);
    }

    /**
     * Unlike mesh_provisioner_oob_auth, this method logs the data bytes as well as the UUID.
     */
    public void mesh_provisioner_oob_pkey(byte[] uuid, byte[] data) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_oob_pkey " +
                "uuid=" + Arrays.toString(uuid) +
                " data=" + Arrays.toString(data));

        ProvisionerNative.mesh_provisioner_oob_pkey(uuid, data);
    }

    public void mesh_provisioner_initialize_network(int address, int ivIndex) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_initialize_network + " +
                "address=" + address +
                "ivi=" + ivIndex);
        ProvisionerNative.mesh_provisioner_initialize_network(address, ivIndex);
    }

    /**
     * Logs after the native call so the response can be included; if the call throws, nothing is
     * logged.
     */
    public int mesh_provisioner_create_network(byte[] key) throws ApiException {
        int response = ProvisionerNative.mesh_provisioner_create_network(key);
        Log.d(Mesh.TAG, "mesh_provisioner_create_network " +
                "response=" + response);
        return response;
    }

    /**
     * Returns the native response unchanged and logs it together with the net key index.
     */
    public int mesh_provisioner_create_appkey(int netKeyIndex, byte[] key) throws ApiException {
        int response = ProvisionerNative.mesh_provisioner_create_appkey(netKeyIndex, key);
        Log.d(Mesh.TAG, "mesh_provisioner_create_appkey " +
                "netKeyIndex=" + netKeyIndex +
                " response=" + response);
        return response;
    }

    /**
     * Arrays.toString prints "null" for a null array instead of throwing, so a null UUID or
     * address still reaches the native call.
     */
    public void mesh_provisioner_gatt_service_event(byte[] uuid, int oob, byte[] sourceAddr, int sourceAddrType) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_gatt_service_event " +
                "uuid=" + Arrays.toString(uuid) +
                " oob=" + oob +
                " source_addr=" + Arrays.toString(sourceAddr) +
                " source_addr_type=" + sourceAddrType);

        ProvisionerNative.mesh_provisioner_gatt_service_event(uuid, oob, sourceAddr, sourceAddrType);
    }

    /**
     * The int result comes straight from native code and is not interpreted here.
     */
    public int mesh_provisioner_ddb_exists(byte[] uuid) throws ApiException {
        int response = ProvisionerNative.mesh_provisioner_ddb_exists(uuid);
        Log.d(Mesh.TAG, "mesh_provisioner_ddb_exists " +
                "uuid=" + Arrays.toString(uuid) +
                " result=" + response);

        return response;
    }

    /**
     * The key bytes are passed to native code but left out of the log.
     */
    public void mesh_provisioner_ddb_add(byte[] uuid, byte[] key, int index, int address, int elementsNum) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_ddb_add: " +
                "uuid=" + Arrays.toString(uuid) +
                " netKeyIndex=" + index +
                " address=" + address +
                " elementsNum=" + elementsNum);

        ProvisionerNative.mesh_provisioner_ddb_add(uuid, key, index, address, elementsNum);
    }

    public void mesh_provisioner_ddb_delete(byte[] uuid) throws ApiException {
        Log.d(Mesh.TAG, "mesh_provisioner_ddb_delete " +
                "uuid=" + Arrays.toString(uuid));
        ProvisionerNative.mesh_provisioner_ddb_delete(uuid);
    }

    /**
     * A null result is returned as it is and logged as found=false, so callers have to handle
     * null.
     */
    public ProvisionerDeviceInfo mesh_provisioner_ddb_get(byte[] uuid) throws ApiException {
        ProvisionerDeviceInfo response = ProvisionerNative.mesh_provisioner_ddb_get(uuid);
        Log.d(Mesh.TAG, "mesh_provisioner_ddb_get " +
                "uuid=" + Arrays.toString(uuid) +
                " found=" + (response != null));
        return response;
    }

    /**
     * The log line uses the result's toString, so a null result prints as null.
     */
    public ProvisionerDeviceKeys mesh_provisioner_ddb_keys_by_addr(int addr) throws ApiException {
        ProvisionerDeviceKeys response = ProvisionerNative.mesh_provisioner_ddb_keys_by_addr(addr);
        Log.d(Mesh.TAG, "mesh_provisioner_ddb_keys_by_addr " +
                "addr=" + addr +
                " result=" + response);

        return response;
    }

    /**
     * Unlike the other methods in this class, it declares no ApiException.
     */
    public int mesh_provisioner_ddb_size() {
        int response = ProvisionerNative.mesh_provisioner_ddb_size();
        Log.d(Mesh.TAG, "mesh_provisioner_ddb_size result=" + response);
        return response;
    }
}
