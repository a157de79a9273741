/*
 * Connects the functionality binder requests to the low-level ConfigurationClient: it reads a
 * model's application key bindings and binds or unbinds one key. Each public method first wraps
 * the caller's callback in a low-level callback through an overloaded map, then calls the client
 * with fields taken from the request. The caller hears back either from that low-level callback
 * or, if the client throws ApiException, at once on the calling thread with a null response. No
 * state is kept between calls.
 */
package com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.request.FunctionalityBinderGenericRequestGet;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.request.FunctionalityBinderGenericRequestSet;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.response.FunctionalityBinderGenericResponseGet;
import com.belrinor.bluetoothmesh.adk.internal.functionality_binder.adapter.response.FunctionalityBinderGenericResponseSet;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.ConfigurationClient;
import com.belrinor.bluetoothmesh.adk_low.callback.ModelBindedCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ModelCallback;

public class FunctionalityBinderAdapter {
    /**
     * Looked up through the BluetoothMeshImpl singleton on every call instead of being cached, so
     * each request uses whatever client the mesh holds at that moment.
     */
    public ConfigurationClient configurationClient() {
        return BluetoothMeshImpl.getInstance().getMesh().getConfigurationClient();
    }

    public interface GetModelApplicationKeyBindingsCallback {
        void result(FunctionalityBinderGenericRequestGet request, FunctionalityBinderGenericResponseGet response, ErrorType error);
    }

    /**
     * The low-level callback is built before the call, so one caller callback serves both the
     * asynchronous result and the ApiException path below.
     */
    public void getModelBindings(final FunctionalityBinderGenericRequestGet request, final GetModelApplicationKeyBindingsCallback callback) {
        ModelBindedCallback bindedCallback = map(request, callback);

        try {
            configurationClient().mesh_configuration_client_model_app_get(
                    request.getDeviceKeyIndex(),
                    request.getCryptoSubnetKeyIndex(),
                    request.getDevicePrimaryElementIndex(),
                    request.getElementIndexForModel(),
                    request.getVendorId(),
                    request.getModelId(),
                    bindedCallback
            );

        } catch (ApiException e) {
            // This is the synchronous failure path: the response is null and the error wraps the
            // exception.
            callback.result(request, null, new ErrorType(e));
        }
    }

    /**
     * On success, the bound key indexes go into a new response with a null error. On failure, the
     * response is null and the ErrorType is built from the low-level code.
     */
    private ModelBindedCallback map(final FunctionalityBinderGenericRequestGet request, final GetModelApplicationKeyBindingsCallback callback) {

        return new ModelBindedCallback() {
            @Override
            public void success(int[] indexes) {
                FunctionalityBinderGenericResponseGet response = new FunctionalityBinderGenericResponseGet();
                response.setIndexesOfBindedAppKeys(indexes);
                callback.result(request, response, null);
            }

            @Override
            public void failure(int errorCode) {
                callback.result(request, null, new ErrorType(errorCode));
            }
        };
    }

    public interface SetModelApplicationKeyBindingsCallback {
        void result(FunctionalityBinderGenericRequestSet request, FunctionalityBinderGenericResponseSet response, ErrorType error);
    }

    /**
     * Bind and unbind read identical request fields and differ only in the client method called.
     * applicationKeyIndexToBind also names the key to remove when unbinding.
     */
    public void setModelBinding(final FunctionalityBinderGenericRequestSet request, final SetModelApplicationKeyBindingsCallback callback) {
        ModelCallback modelCallback = map(request, callback);

        try {
            configurationClient().mesh_configuration_client_model_app_bind(
                    request.getDeviceKeyIndex(),
                    request.getCryptoSubnetKeyIndex(),
                    request.getDevicePrimaryElementIndex(),
                    request.getElementAddressForModel(),
                    request.getApplicationKeyIndexToBind(),
                    request.getVendorId(),
                    request.getModelId(),
                    modelCallback
            );
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void setModelUnbinding(final FunctionalityBinderGenericRequestSet request, final SetModelApplicationKeyBindingsCallback callback) {
        ModelCallback modelCallback = map(request, callback);

        try {
            configurationClient().mesh_configuration_client_model_app_unbind(
                    request.getDeviceKeyIndex(),
                    request.getCryptoSubnetKeyIndex(),
                    request.getDevicePrimaryElementIndex(),
                    request.getElementAddressForModel(),
                    request.getApplicationKeyIndexToBind(),
                    request.getVendorId(),
                    request.getModelId(),
                    modelCallback
            );
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    /**
     * Unlike the get mapping, failure here still passes a new, empty response, so callers must
     * check error, not response, to tell the outcomes apart. A thrown ApiException, by contrast,
     * gives a null response.
     */
    private ModelCallback map(final FunctionalityBinderGenericRequestSet request, final SetModelApplicationKeyBindingsCallback callback) {

        return new ModelCallback() {
            @Override
            public void success() {
                callback.result(request, new FunctionalityBinderGenericResponseSet(), null);
            }

            @Override
            public void failure(int errorCode) {
                callback.result(request, new FunctionalityBinderGenericResponseSet(), new ErrorType(errorCode));
            }
        };
    }
}
