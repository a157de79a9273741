package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

import java.util.Arrays;

/**
 * Java side of the generic (SIG) model client. Each method logs under Mesh.TAG and passes its
 * arguments to GenericNative, the state kind and request type as their ids. Status replies arrive
 * through GenericCallbackNative.
 */
public class Generic {

    /**
     * The callback lands in a static field of GenericCallbackNative, so the last instance built
     * receives every status.
     */
    Generic(GenericCallback callback) {
        GenericCallbackNative.setGenericCallback(callback);
    }

    /**
     * Initialize all generic client models of the local node
     */
    public void mesh_generic_init_all() {
        Log.d(Mesh.TAG, "mesh_generic_init_all");
        GenericNative.mesh_generic_init_all();
    }

    /**
     * Request a state from a server
     *
     * @param model the local client model
     * @param kind the state to get
     * @param appKeyIndex the application key index
     * @param address the server or group address
     * @param va the virtual address label, or null
     * @param flags message flags
     * @throws ApiException
     */
    public void mesh_generic_client_get(Model model, GenericStateType kind, int appKeyIndex, int address, byte[] va, int flags) throws ApiException {
        Log.d(Mesh.TAG, "mesh_generic_client_get model=" + model + " kind=" + kind + " appKeyIndex=" + appKeyIndex + " address=" + address + " va=" + Arrays.toString(va) + " flags=" + flags);
        GenericNative.mesh_generic_client_get(model, kind.getId(), appKeyIndex, address, va, flags);
    }

    /**
     * Like mesh_generic_client_get, for states whose get message carries parameters; the state's
     * data holds them.
     */
    public void mesh_generic_client_get_params(Model model, GenericState state, int appKeyIndex, int address, byte[] va, int flags) throws ApiException {
        Log.d(Mesh.TAG, "mesh_generic_client_get_params model=" + model + " state=" + state + " appKeyIndex=" + appKeyIndex + " address=" + address + " va=" + Arrays.toString(va) + " flags=" + flags);
        GenericNative.mesh_generic_client_get_params(model, state.getKind().getId(), state.getData(), appKeyIndex, address, va, flags);
    }

    /**
     * Send a set request to a server
     *
     * @param model the local client model
     * @param appKeyIndex the application key index
     * @param address the server or group address
     * @param va the virtual address label, or null
     * @param request the request type and its data
     * @param transitionMs transition time in milliseconds
     * @param delayMs delay in milliseconds
     * @param responseRequired whether the server must answer with a status
     * @param transactionId the transaction id
     * @param flags message flags
     * @throws ApiException
     */
    public void mesh_generic_client_set(Model model, int appKeyIndex, int address, byte[] va, GenericRequest request, int transitionMs, int delayMs, boolean responseRequired, int transactionId, int flags) throws ApiException {
        Log.d(Mesh.TAG, "mesh_generic_client_set model=" + model + " appKeyIndex=" + appKeyIndex + " address=" + address + " va=" + Arrays.toString(va) + " request=" + request + " transition_ms=" + transitionMs + " delay_ms=" + delayMs + " response_required=" + responseRequired + " tid=" + transactionId + " flags=" + flags);
        GenericNative.mesh_generic_client_set(model, appKeyIndex, address, va, request.getGenericRequestType().getId(), request.getData(), transitionMs, delayMs, responseRequired, transactionId, flags);
    }
}
