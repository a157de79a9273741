/*
 * Adapts the mesh stack's vendor model interface for both remote vendor models and local vendor
 * models. It keeps a map of registered requests, keyed by (company id, model id). Register,
 * unregister, registration check and publication-settings reads each resolve the request's model
 * through StackModelFinder and call the stack on the main thread through MainThreadRunner.
 * Registration also installs this object as the client's VendorCallback. The stack then calls back
 * with incoming messages and publish requests, and each is routed to whatever callback or handler
 * the matching registered request carries.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter;

import androidx.core.util.Pair;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.adapters.StackModelFinder;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request.VendorNotificationRequest;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.VendorNotificationResponse;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingCallable;
import com.belrinor.bluetoothmesh.adk.internal.util.ApiExceptionThrowingRunnable;
import com.belrinor.bluetoothmesh.adk.internal.util.MainThreadRunner;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.LocalVendorSettingsMessageHandler;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.VendorSettingsCallback;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.Model;
import com.belrinor.bluetoothmesh.adk_low.PublishParameters;
import com.belrinor.bluetoothmesh.adk_low.VendorCallback;
import com.belrinor.bluetoothmesh.adk_low.VendorClient;
import com.belrinor.bluetoothmesh.adk_low.VendorPublishMessage;

import java.util.HashMap;
import java.util.Map;

public class VendorNotificationControlAdapter implements VendorCallback {

    private static String TAG = VendorNotificationControlAdapter.class.getSimpleName();
    /**
     * Eagerly built shared instance returned by getInstance. The map of registered requests
     * belongs to each instance, so stack callbacks reach only requests registered through the
     * instance that last set itself as the client's vendor callback.
     */
    private static VendorNotificationControlAdapter vendorNotificationControlAdapter = new VendorNotificationControlAdapter();

    public static VendorNotificationControlAdapter getInstance() {
        return vendorNotificationControlAdapter;
    }

    /**
     * Fetched again on every call instead of being cached, so each call uses the client of the
     * mesh that BluetoothMeshImpl holds at that moment.
     */
    VendorClient vendorClient() {
        return BluetoothMeshImpl.getInstance().getMesh().getVendorClient();
    }

    MainThreadRunner getMainThreadRunner() {
        return new MainThreadRunner();
    }

    StackModelFinder stackModelFinder() {
        return new StackModelFinder();
    }

    /**
     * Builds the (company id, model id) pair that message, publishingMessage and
     * publishingMessageComplete rebuild from the stack Model's vendor and model ids; a callback
     * finds its request only if both pairs match. A local model takes precedence when a request
     * carries both kinds, and a request with neither throws ApiException.
     */
    private Pair<Integer, Integer> getKey(VendorNotificationRequest request) throws ApiException {
        if(request.getLocalVendorModel() != null) {
            return Pair.create(request.getLocalVendorModel().getCompanyIdentifier(), request.getLocalVendorModel().getAssignedModelIdentifier());
        } else if(request.getVendorModel() != null) {
            return Pair.create(request.getVendorModel().vendorCompanyIdentifier(), request.getVendorModel().vendorAssignedModelIdentifier());
        } else {
            throw new ApiException("Missing vendor model");
        }
    }

    /**
     * Uses the same precedence as getKey, so the model registered with the stack and the key
     * stored in the map come from the same source.
     */
    private Model getModel(VendorNotificationRequest request) throws ApiException {
        if(request.getLocalVendorModel() != null) {
            return stackModelFinder().getVendorModel(request.getLocalVendorModel());
        } else if(request.getVendorModel() != null) {
            return stackModelFinder().getVendorModel(request.getVendorModel());
        } else {
            throw new ApiException("Missing vendor model");
        }
    }

    /**
     * Holds one request per key, so registering the same vendor model again replaces the earlier
     * request and its callbacks.
     */
    private Map<Pair<Integer, Integer>, VendorNotificationRequest> registeredCallbacks = new HashMap<>();

    public VendorNotificationControlAdapter() {
    }

    /**
     * The stack reports registration as an int; any non-zero value counts as registered. A model
     * lookup failure inside the callable surfaces here as the ApiException it threw.
     */
    public VendorNotificationResponse isRegistered(VendorNotificationRequest request) throws ApiException {
        int result = getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<Integer>() {
            @Override
            public Integer call() throws ApiException {
                Model model = getModel(request);
                return vendorClient().mesh_vendor_model_registered(model);
            }
        });

        VendorNotificationResponse response = new VendorNotificationResponse();
        response.setAreHandlersRegistered(result != 0);
        return response;
    }

    public VendorNotificationResponse getPublicationSettings(VendorNotificationRequest request) throws ApiException {
        PublishParameters result = getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingCallable<PublishParameters>() {
            @Override
            public PublishParameters call() throws ApiException {
                Model model = getModel(request);
                return vendorClient().mesh_vendor_model_publish_setting(model);
            }
        });

        VendorNotificationResponse response = new VendorNotificationResponse();
        response.setPublishParameters(result);
        return response;
    }

    /**
     * Installs this adapter as the client's vendor callback before anything else, so messages for
     * the model are delivered here once the stack registration succeeds.
     */
    public void registerSettings(VendorNotificationRequest request) throws ApiException {
        vendorClient().setVendorCallback(this);
        // The map entry is written before the stack call and rolled back below if the call throws,
        // so a failed registration leaves no entry. getKey is evaluated before the try, so a
        // request without a model throws before anything is registered.
        registeredCallbacks.put(getKey(request), request);
        try {
            getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
                @Override
                public void run() throws ApiException {
                    Model model = getModel(request);
                    vendorClient().mesh_vendor_model_register(model, request.getOpCodes());
                }
            });
        } catch (ApiException e) {
            registeredCallbacks.remove(getKey(request));
            throw e;
        }
    }

    /**
     * The map entry is removed only after the stack call returns normally; if unregistering
     * throws, the request stays in the map and its callbacks keep receiving messages.
     */
    public void unregisterSettings(VendorNotificationRequest request) throws ApiException {
        getMainThreadRunner().forceRunnableInMainThread(new ApiExceptionThrowingRunnable() {
            @Override
            public void run() throws ApiException {
                Model model = getModel(request);
                vendorClient().mesh_vendor_model_unregister(model);
            }
        });
        registeredCallbacks.remove(getKey(request));
    }

    // region Publishing ---------------------------------

    private VendorPublishMessage map(VendorSettingsCallback.VendorPublicationSettings settings) {
        if(settings == null) {
            return null;
        } else {
            return new VendorPublishMessage(settings.getMessage(), settings.getFlags());
        }
    }

    // endregion

    // region VendorCallback ---------------------------------

    @Override
    public void message(Model model, int src, int dst, int keyIndex, byte[] data, byte[] userData, int userDataLength) {
        // Messages for models with no registered request are dropped silently.
        Pair<Integer, Integer> key = Pair.create(model.getVendorId(), model.getModelId());
        VendorNotificationRequest request = registeredCallbacks.get(key);
        if(request == null) {
            return;
        }

        // A request built from a register job carries only the remote callback, and one built from
        // local settings carries only the local handler. Both are checked, so whichever is present
        // receives the message along with its matching model.
        VendorSettingsCallback vendorCallback = request.getVendorCallback();
        if(vendorCallback != null) {
            vendorCallback.handleMessage(request.getVendorModel(), src, dst, keyIndex, data, userData, userDataLength);
        }
        LocalVendorSettingsMessageHandler localVendorSettingsMessageHandler = request.getLocalVendorSettingsMessageHandler();
        if(localVendorSettingsMessageHandler != null) {
            localVendorSettingsMessageHandler.message(request.getLocalVendorModel(), src, dst, keyIndex, data, userData, userDataLength);
        }
    }

    /**
     * Only remote vendor callbacks supply publish content. A missing request, a request without a
     * remote callback, or a callback that returns null settings all give the stack null.
     */
    @Override
    public VendorPublishMessage publishingMessage(Model model) {
        Pair<Integer, Integer> key = Pair.create(model.getVendorId(), model.getModelId());
        VendorNotificationRequest request = registeredCallbacks.get(key);
        if(request == null) {
            return null;
        }

        VendorSettingsCallback vendorCallback = request.getVendorCallback();
        if(vendorCallback == null) {
            return null;
        }

        return map(vendorCallback.publicationSettings(request.getVendorModel()));
    }

    @Override
    public void publishingMessageComplete(int result, Model model) {
        Pair<Integer, Integer> key = Pair.create(model.getVendorId(), model.getModelId());
        VendorNotificationRequest request = registeredCallbacks.get(key);
        if(request == null) {
            return;
        }

        request.getVendorCallback();
    }

    // endregion
}
