/*
 * Bridges app-level provisioning requests to the low-level device provisioner and routes the
 * provisioner's callbacks back to the caller that started each session. A request stores its
 * callback in a map keyed by a UUID derived from the device's raw uuid bytes. It then posts the
 * stack call to the handler thread, deleting any existing database entry for that device first.
 * The session-end callback takes the entry out of the map and, on success, reads the device info
 * and then the keys from the device database. The OOB callbacks only read the entry and forward
 * the request to its ProvisionerOOB.
 */
package com.belrinor.bluetoothmesh.adk.internal.adapters.provisioning;

import android.os.Handler;
import android.os.Looper;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.keys.DevKeyImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.provisioning.ProvisionerOOB;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.DeviceProvisioner;
import com.belrinor.bluetoothmesh.adk_low.OOBAuthCallback;
import com.belrinor.bluetoothmesh.adk_low.OOBAuthCallbackNative;
import com.belrinor.bluetoothmesh.adk_low.Provisioner;
import com.belrinor.bluetoothmesh.adk_low.ProvisionerDeviceInfo;
import com.belrinor.bluetoothmesh.adk_low.ProvisionerDeviceKeys;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProvisioningAdapter implements com.belrinor.bluetoothmesh.adk_low.DeviceProvisionerCallback, OOBAuthCallback {

    private static String TAG = ProvisioningAdapter.class.getSimpleName();

    /**
     * Eagerly created shared instance; the handler, the callback map and the lazily created
     * DeviceProvisioner all live on it.
     */
    private static ProvisioningAdapter provisioningAdapter = new ProvisioningAdapter();
    private DeviceProvisioner deviceProvisioner;
    /**
     * Built with this adapter as its OOBAuthCallback, which ties it to the cb_mesh_prov_prv_* OOB
     * methods below.
     */
    private OOBAuthCallbackNative oobAuthCallbackNative = new OOBAuthCallbackNative(this);
    /**
     * Defaults to the main looper; setUserThread can swap it, and every posted stack call and
     * session-end result then runs on the new handler.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * An entry lives from a provision call until its session end; putting the same uuid again
     * replaces the earlier callback, which then never hears back.
     */
    ConcurrentHashMap<UUID, DeviceProvisionerCallback> callbacks = new ConcurrentHashMap<>();

    public static ProvisioningAdapter getInstance() {
        return provisioningAdapter;
    }

    /**
     * Uses the same name-based derivation as the map keys, so the logged value matches the key
     * that was looked up rather than showing the raw bytes.
     */
    private static void showUnknownUUIDMessage(byte[] uuidb) {
        UUID uuid = UUID.nameUUIDFromBytes(uuidb);
        Logger.e(TAG, "Unknown UUID: "+uuid);
    }

    void setUserThread(Handler uiThreadHandler) {
        this.uiThreadHandler = uiThreadHandler;
    }

    Provisioner getProvisioner() {
        return BluetoothMeshImpl.getInstance().getMesh().getProvisioner();
    }

    /**
     * Synchronized lazy creation, so concurrent first callers share one DeviceProvisioner that has
     * this adapter registered as its callback.
     */
    synchronized DeviceProvisioner getDeviceProvisioner() {
        if (deviceProvisioner == null) {
            deviceProvisioner = BluetoothMeshImpl.getInstance().getMesh().createDeviceProvisioner(this);
        }
        return deviceProvisioner;
    }


    /**
     * The callback is stored before the stack call is even queued, so any provisioner callback for
     * this uuid can find it.
     */
    public void provisionDevice(int handle, byte[] uuid, int net_key_index, DeviceProvisionerCallback callback) {
        callbacks.put(UUID.nameUUIDFromBytes(uuid), callback);

        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clears any stored entry for the device before provisioning; a failing delete is
                // swallowed, so provisioning still goes ahead.
                removeNodeFromMeshDatabase(uuid);

                try {
                    getDeviceProvisioner().mesh_provisioner_provision_device(Provisioner.Bearer.GATT, handle, uuid, net_key_index);
                } catch (ApiException e) {
                    // A call rejected up front is reported straight to the callback on the handler
                    // thread; no session-end callback follows in that case.
                    callback.error(new ErrorType(e));
                }
            }
        });
    }

    /**
     * Same flow as provisionDevice, but the caller also chooses the node's address, its element
     * count and the attention timer.
     */
    public void provisionDeviceWithAddress(int handle, byte[] uuid, int address, int elements, int attention_timer, int net_key_index, DeviceProvisionerCallback callback) {
        callbacks.put(UUID.nameUUIDFromBytes(uuid), callback);

        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                removeNodeFromMeshDatabase(uuid);

                try {
                    getDeviceProvisioner().mesh_provisioner_provision_device_with_address(Provisioner.Bearer.GATT, handle, uuid, address, elements, attention_timer, net_key_index);
                } catch (ApiException e) {
                    callback.error(new ErrorType(e));
                }
            }
        });
    }


    /**
     * Registers no callback; success means only that the stack accepted the GATT service event,
     * and it is reported on the handler thread.
     */
    public void setGattServiceEvent(byte[] uuid, int oob, byte[] address, int address_type, SetGattServiceEventCallback callback) {
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    getProvisioner().mesh_provisioner_gatt_service_event(uuid, oob, address, address_type);
                    callback.success();
                } catch (ApiException e) {
                    callback.error(new ErrorType(e));
                }
            }
        });
    }

    private void removeNodeFromMeshDatabase(byte[] uuid) {
        try {
            getProvisioner().mesh_provisioner_ddb_delete(uuid);
        } catch (ApiException ignore) {
        }
    }

    @Override
    public void cb_mesh_prov_prv_session_start(byte[] uuid) {
    }


    @Override
    public void cb_mesh_prov_prv_session_end(byte[] uuid, int status) {
        // Removing the entry, rather than reading it, makes each callback fire at most once; a
        // repeated session end for the same uuid falls through to the unknown-UUID log.
        DeviceProvisionerCallback callback = callbacks.remove(UUID.nameUUIDFromBytes(uuid));
        if (callback != null) {
            uiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A nonzero status is a failure; the device's database entry is deleted before
                    // the error is reported.
                    if (status != 0) {
                        removeNodeFromMeshDatabase(uuid);
                        callback.error(new ErrorType(status));
                    } else {
                        try {
                            Logger.d("BluetoothMesh", "get device info");
                            // Device info must be read first, because its mesh address is the key
                            // for the device-key lookup that follows.
                            ProvisionerDeviceInfo pdi = getProvisioner().mesh_provisioner_ddb_get(uuid);
                            Logger.d("BluetoothMesh", "get device keys");
                            ProvisionerDeviceKeys pkeys = getProvisioner().mesh_provisioner_ddb_keys_by_addr(pdi.getMeshAddress());
                            Logger.d("BluetoothMesh", "create dev keys");
                            DevKeyImpl keys = new DevKeyImpl(pkeys.getDev_key(), pkeys.getDevkey_index());
                            callback.success(keys, pdi);
                        } catch (ApiException e) {
                            callback.error(new ErrorType(e));
                        }
                    }
                }
            });
        } else {
            showUnknownUUIDMessage(uuid);
        }
    }


    @Override
    public void cb_mesh_prov_prv_oob_pkey_request(final byte[] uuid, final int key, final int keysize) throws ApiException {
        // get rather than remove, because several OOB requests can arrive for one session and the
        // entry must stay until session end.
        UUID callbackKey = UUID.nameUUIDFromBytes(uuid);
        DeviceProvisionerCallback callback = callbacks.get(callbackKey);
        if (callback == null) {
            showUnknownUUIDMessage(uuid);
            return;
        }
        ProvisionerOOB provisionerOOB = callback.getProvisionerOOB();
        // A caller without an OOB handler makes this request a silent no-op.
        if (provisionerOOB == null) return;
        provisionerOOB.oobPublicKeyRequest(uuid, key, keysize);
    }

    @Override
    public void cb_mesh_prov_prv_output_oob_request(byte[] uuid, int action, int size) throws ApiException {
        UUID callbackKey = UUID.nameUUIDFromBytes(uuid);
        DeviceProvisionerCallback callback = callbacks.get(callbackKey);
        if (callback == null) {
            showUnknownUUIDMessage(uuid);
            return;
        }
        ProvisionerOOB provisionerOOB = callback.getProvisionerOOB();
        if (provisionerOOB == null) return;

        // The numeric action is converted to the OUTPUT_ACTIONS enum before it is handed to the
        // app.
        provisionerOOB.outputRequest(uuid, ProvisionerOOB.OUTPUT_ACTIONS.fromInt(action), size);
    }

    @Override
    public void cb_mesh_prov_prv_oob_auth_request(byte[] uuid) throws ApiException {
        UUID callbackKey = UUID.nameUUIDFromBytes(uuid);
        DeviceProvisionerCallback callback = callbacks.get(callbackKey);
        if (callback == null) {
            showUnknownUUIDMessage(uuid);
            return;
        }
        ProvisionerOOB provisionerOOB = callback.getProvisionerOOB();
        if (provisionerOOB == null) return;
        provisionerOOB.authRequest(uuid);
    }

    @Override
    public void cb_mesh_prov_prv_input_oob_display(byte[] uuid, int action, int size, byte[] data) throws ApiException {
        UUID callbackKey = UUID.nameUUIDFromBytes(uuid);
        DeviceProvisionerCallback callback = callbacks.get(callbackKey);
        if (callback == null) {
            showUnknownUUIDMessage(uuid);
            return;
        }
        ProvisionerOOB provisionerOOB = callback.getProvisionerOOB();
        if (provisionerOOB == null) return;

        provisionerOOB.inputOobDisplay(uuid, action, size, data);
        provisionerOOB.inputOobDisplay(uuid, ProvisionerOOB.INPUT_ACTIONS.fromInt(action), size, data);
    }

    public interface SetGattServiceEventCallback {
        void success();
        void error(ErrorType errorType);
    }

    /**
     * getProvisionerOOB may return null; the OOB callbacks above then ignore their requests.
     */
    public interface DeviceProvisionerCallback {
        void success(DevKeyImpl dev_keys, ProvisionerDeviceInfo pdi);
        void error(ErrorType errorType);

        ProvisionerOOB getProvisionerOOB();
    }
}
