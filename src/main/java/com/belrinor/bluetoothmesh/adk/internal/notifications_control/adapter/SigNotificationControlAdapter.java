/*
 * Each public method reads the same six addressing values from a SigNotificationRequest: device
 * key index, net key index, destination, model id, vendor id and element address. It adds its
 * operation's own arguments, if any, and passes a reply callback. The two publication calls share
 * map, which puts the reported PublishParameters into a response. The five subscription calls
 * share mapSubscription, which puts the reported address list into a response. The request is
 * handed back with every result, so the caller can tell which request a reply belongs to.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request.SigNotificationRequest;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.response.SigNotificationResponse;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.ConfigurationClient;
import com.belrinor.bluetoothmesh.adk_low.PublishParameters;
import com.belrinor.bluetoothmesh.adk_low.callback.PublishCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.SubscriptionCallback;

/**
 * Forwards publication and subscription requests for a node's model to the configuration client.
 * The callback fires once, either at once when the call throws or later with the node's reply.
 */
public class SigNotificationControlAdapter {

    /**
     * In every path here exactly one of response and error is non-null. The thrown case and a node
     * failure give a null response, and a success gives a null error.
     */
    public interface RequestCallback {
        void result(SigNotificationRequest request, SigNotificationResponse response, ErrorType error);
    }

    /**
     * Looked up through the singleton on each call, so it belongs to the mesh current at call time.
     */
    ConfigurationClient getConfigurationClient() {
        return BluetoothMeshImpl.getInstance().getMesh().getConfigurationClient();
    }

    public void getPublicationSettings(SigNotificationRequest request, RequestCallback callback) {
        // Only ApiException is caught in these methods, so any other exception from getting the
        // client or from the call itself reaches the adapter's caller instead of the callback.
        try {
            // A read: no publish parameters are sent, and the node's reply comes back through map.
            getConfigurationClient().mesh_configuration_client_model_publish(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDestination(),
                    request.getModelId(),
                    request.getVendorId(),
                    request.getElementAddress(),
                    map(request, callback));
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void setPublicationSettings(SigNotificationRequest request, RequestCallback callback) {
        try {
            // The only call here that sends PublishParameters. Its reply also goes through map, so
            // a success carries parameters in the response just as a read does.
            getConfigurationClient().mesh_configuration_client_model_publish_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDestination(),
                    request.getModelId(),
                    request.getVendorId(),
                    request.getElementAddress(),
                    request.getPublishParameters(),
                    map(request, callback));
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void getSubscriptionSettings(SigNotificationRequest request, RequestCallback callback) {
        try {
            // Reads the model's subscriptions, and mapSubscription stores the reported addresses
            // for SubscriptionSettingsMapper to resolve.
            getConfigurationClient().mesh_configuration_client_model_subscription(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDestination(),
                    request.getModelId(),
                    request.getVendorId(),
                    request.getElementAddress(),
                    mapSubscription(request, callback));
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    /**
     * address and virtualAddress come from the job's settings; the label is null unless a virtual
     * address is subscribed.
     */
    public void addSubscriptionSettings(SigNotificationRequest request, RequestCallback callback) {
        try {
            // Both address and virtualAddress are passed on every call, with no check here on
            // which one is set.
            getConfigurationClient().mesh_configuration_client_model_subscription_add(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDestination(),
                    request.getModelId(),
                    request.getVendorId(),
                    request.getElementAddress(),
                    request.getAddress(),
                    request.getVirtualAddress(),
                    mapSubscription(request, callback));
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void removeSubscriptionSettings(SigNotificationRequest request, RequestCallback callback) {
        try {
            // Takes the same address pair as the add call, so one request shape serves both adding
            // and removing a subscription.
            getConfigurationClient().mesh_configuration_client_model_subscription_del(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDestination(),
                    request.getModelId(),
                    request.getVendorId(),
                    request.getElementAddress(),
                    request.getAddress(),
                    request.getVirtualAddress(),
                    mapSubscription(request, callback));
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    /**
     * Replaces every subscription of the model with the one address of the request.
     */
    public void setSubscriptionSettings(SigNotificationRequest request, RequestCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_model_subscription_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDestination(),
                    request.getModelId(),
                    request.getVendorId(),
                    request.getElementAddress(),
                    request.getAddress(),
                    request.getVirtualAddress(),
                    mapSubscription(request, callback));
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    public void clearSubscriptionSettings(SigNotificationRequest request, RequestCallback callback) {
        try {
            // Takes no address arguments, unlike add, remove and set, and its reply still goes
            // through mapSubscription.
            getConfigurationClient().mesh_configuration_client_model_subscription_clear(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDestination(),
                    request.getModelId(),
                    request.getVendorId(),
                    request.getElementAddress(),
                    mapSubscription(request, callback));
        } catch (ApiException e) {
            callback.result(request, null, new ErrorType(e));
        }
    }

    /**
     * A failure from the node gives a null response, the same as the thrown case.
     */
    private PublishCallback map(final SigNotificationRequest request, final RequestCallback callback) {
        // A new anonymous callback per call captures that call's request and outer callback, so
        // requests in flight at the same time keep their own pairing.
        return new PublishCallback() {
            @Override
            public void success(PublishParameters parameters) {
                // A fresh response per reply, so no two results share an object; only parameters
                // is set, and addresses stays null.
                SigNotificationResponse response = new SigNotificationResponse();
                response.setParameters(parameters);
                callback.result(request, response, null);
            }

            @Override
            public void failure(int errorCode) {
                // The node's integer code becomes an ErrorType, the same wrapping
                // NodeControlAdapter uses.
                callback.result(request, null, new ErrorType(errorCode));
            }
        };
    }

    private SubscriptionCallback mapSubscription(final SigNotificationRequest request, final RequestCallback callback) {
        // Shared by all five subscription calls, so add, remove, set and clear replies also arrive
        // as address lists.
        return new SubscriptionCallback() {
            @Override
            public void success(int[] addresses) {
                SigNotificationResponse response = new SigNotificationResponse();
                // The array is stored as given, without a copy. SubscriptionSettingsMapper.map
                // resolves only its first element, and mapAsSet resolves each one. For a null or
                // empty array, map gives default SubscriptionSettings and mapAsSet gives an empty
                // set.
                response.setAddresses(addresses);
                callback.result(request, response, null);
            }

            @Override
            public void failure(int errorCode) {
                // A failure leaves the response null, matching the thrown case.
                callback.result(request, null, new ErrorType(errorCode));
            }
        };
    }
}
