/*
 * Sends a node key request to the configuration client. It folds the two ways the request can end
 * into one call of RequestCallback.result: a thrown ApiException, or a later success or failure
 * callback. Network key add and delete take a SubnetGenericRequest and share the NetKeyCallback
 * built by mapNetKey. The app key add takes a GroupGenericRequest and builds its AppKeyCallback
 * inline with the same mapping. No state is kept between calls.
 */
package com.belrinor.bluetoothmesh.adk.internal.node_control.adapter;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.node_control.adapter.request.GroupGenericRequest;
import com.belrinor.bluetoothmesh.adk.internal.node_control.adapter.request.SubnetGenericRequest;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.ConfigurationClient;
import com.belrinor.bluetoothmesh.adk_low.callback.AppKeyCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.NetKeyCallback;

/**
 * Adds and deletes a node's network and app keys through the configuration client. Both a thrown
 * ApiException and a failure code from the node reach the caller as the callback's error; a null
 * error means the node confirmed.
 */
public class NodeControlAdapter {

    /**
     * Receives null on success and an ErrorType otherwise, built either from the exception or from
     * the node's integer error code.
     */
    public interface RequestCallback {
        void result(ErrorType error);
    }

    /**
     * Fetched through the singleton on every call rather than cached, so each request goes to the
     * client of the mesh current at that moment.
     */
    ConfigurationClient getConfigurationClient() {
        return BluetoothMeshImpl.getInstance().getMesh().getConfigurationClient();
    }

    public void addNetKey(SubnetGenericRequest request, RequestCallback callback) {
        try {
            // The four indices go in a fixed order: device key, crypto subnet key, primary element
            // address, bind subnet key.
            getConfigurationClient().mesh_configuration_client_netkey_add(
                    request.getDeviceKeyIndex(),
                    request.getCryptoSubnetKeyIndex(),
                    request.getDevicePrimaryElementIndex(),
                    request.getBindSubnetKeyIndex(),
                    mapNetKey(callback));
        } catch (ApiException e) {
            // Reported within this call, on the caller's thread.
            callback.result(new ErrorType(e));
        }
    }

    public void deleteNetKey(SubnetGenericRequest request, RequestCallback callback) {
        try {
            // Takes the same four values in the same order as the add call.
            getConfigurationClient().mesh_configuration_client_netkey_delete(
                    request.getDeviceKeyIndex(),
                    request.getCryptoSubnetKeyIndex(),
                    request.getDevicePrimaryElementIndex(),
                    request.getBindSubnetKeyIndex(),
                    mapNetKey(callback));
        } catch (ApiException e) {
            callback.result(new ErrorType(e));
        }
    }

    public void addAppKey(GroupGenericRequest request, final RequestCallback callback) {
        try {
            // Adds the bind app key index as a fifth argument after the same four indices the net
            // key calls use.
            getConfigurationClient().mesh_configuration_client_appkey_add(
                    request.getDeviceKeyIndex(),
                    request.getCryptoSubnetKeyIndex(),
                    request.getDevicePrimaryElementIndex(),
                    request.getBindSubnetKeyIndex(),
                    request.getBindAppKeyIndex(),
                    new AppKeyCallback() {
                        @Override
                        public void success() {
                            callback.result(null);
                        }

                        @Override
                        public void failure(int errorCode) {
                            callback.result(new ErrorType(errorCode));
                        }
                    });
        } catch (ApiException e) {
            callback.result(new ErrorType(e));
        }
    }

    private NetKeyCallback mapNetKey(final RequestCallback callback) {
        return new NetKeyCallback() {
            @Override
            public void success() {
                callback.result(null);
            }

            @Override
            public void failure(int errorCode) {
                callback.result(new ErrorType(errorCode));
            }
        };
    }
}
