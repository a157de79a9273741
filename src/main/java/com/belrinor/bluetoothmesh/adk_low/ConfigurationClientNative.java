/*
 * Declares the JNI entry points for configuration-client requests sent to a mesh node, each as a
 * static native method with no Java body and no shared Java state. Nearly every request takes the
 * same leading triple of connection handle, node address and element address, followed by
 * request-specific values and a callback object whose type matches the kind of status involved. A
 * read request and its _set counterpart share one callback type; for example, beacon and
 * beacon_set both take SNBCallback. The native library must be loaded before any of these is
 * called, or the JVM throws UnsatisfiedLinkError.
 */
package com.belrinor.bluetoothmesh.adk_low;

import com.belrinor.bluetoothmesh.adk_low.callback.AppKeyCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.DCDCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.FriendPolltimeoutCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.FriendStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.HeartbeatPublicationCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.HeartbeatSubscriptionCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.IdentityStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ModelBindedCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ModelCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.NetKeyCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ProxyStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.PublishCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.RelayStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ResetCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.RetransmissionConfigurationCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.SNBCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.SubscriptionCallback;

/**
 * Package-private and holding only static declarations, so callers inside this package reach it
 * without creating an instance.
 */
class ConfigurationClientNative {

    /**
     * The add and delete app key calls take identical arguments, a net key index plus an app key
     * index, and differ only in which native function runs.
     */
    static native int mesh_configuration_client_appkey_add(int connectionHandle, int address, int elementAddress, int netKeyIndex, int appKeyIndex, AppKeyCallback appKeyCallback) throws ApiException;

    static native int mesh_configuration_client_appkey_delete(int connectionHandle, int address, int elementAddress, int netKeyIndex, int appKeyIndex, AppKeyCallback appKeyCallback) throws ApiException;

    static native int mesh_configuration_client_beacon(int connectionHandle, int address, int elementAddress, SNBCallback snbCallback) throws ApiException;

    static native int mesh_configuration_client_beacon_set(int connectionHandle, int address, int elementAddress, boolean enabled, SNBCallback snbCallback) throws ApiException;

    /**
     * The single int argument here replaces the connection handle, address and element triple that
     * the other requests take.
     */
    static native void mesh_configuration_client_cancel(int handle) throws ApiException;

    /**
     * The page argument is passed alongside the usual triple and a DCDCallback.
     */
    static native int mesh_configuration_client_dcd(int connectionHandle, int address, int elementAddress, int page, DCDCallback dcdCallback) throws ApiException;

    static native int mesh_configuration_client_friend(int connectionHandle, int address, int elementAddress, FriendStatusCallback friendStatusCallback) throws ApiException;

    /**
     * Returns void, unlike the other requests here, and takes an extra lpnAddress after the usual
     * triple.
     */
    static native void mesh_configuration_client_friend_polltimeout(int connectionHandle, int address, int elementAddress, int lpnAddress, FriendPolltimeoutCallback callback) throws ApiException;

    static native int mesh_configuration_client_friend_set(int connectionHandle, int address, int elementAddress, int friendState, FriendStatusCallback callback) throws ApiException;

    static native int mesh_configuration_client_gatt_proxy(int connectionHandle, int address, int elementAddress, ProxyStatusCallback callback) throws ApiException;

    static native int mesh_configuration_client_gatt_proxy_set(int connectionHandle, int address, int elementAddress, int proxyState, ProxyStatusCallback callback) throws ApiException;

    static native int mesh_configuration_client_heartbeat_publication(int connectionHandle, int address, int elementAddress, HeartbeatPublicationCallback callback) throws ApiException;

    /**
     * Takes destination, countLog, periodLog, ttl, features and netKeyIndex in that order; all are
     * int, so two swapped arguments still compile.
     */
    static native int mesh_configuration_client_heartbeat_publication_set(int connectionHandle, int address, int elementAddress, int destinationAddress, int countLog, int periodLog, int ttl, int features, int netKeyIndex, HeartbeatPublicationCallback callback) throws ApiException;

    static native int mesh_configuration_client_heartbeat_subscription(int connectionHandle, int address, int elementAddress, HeartbeatSubscriptionCallback callback) throws ApiException;

    /**
     * Takes periodLog before countLog, the reverse of the publication setter above, so the
     * arguments must be matched by position.
     */
    static native int mesh_configuration_client_heartbeat_subscription_set_log(int connectionHandle, int address, int elementAddress, int periodLog, int countLog, int context, HeartbeatSubscriptionCallback callback) throws ApiException;

    static native int mesh_configuration_client_identity(int connectionHandle, int address, int elementAddress, int netKeyIndex, IdentityStatusCallback callback) throws ApiException;

    static native int mesh_configuration_client_identity_set(int connectionHandle, int address, int elementAddress, int netKeyIndex, int identity, IdentityStatusCallback callback) throws ApiException;

    /**
     * These two take no connection handle or address and declare no ApiException, so they act
     * without addressing any node.
     */
    static native int mesh_configuration_client_lpn_timeout();

    static native void mesh_configuration_client_lpn_timeout_set(int timeout);

    /**
     * Bind and unbind share one signature that carries productId and vendorId alongside the key
     * indexes, while app_get below takes a ModelBindedCallback instead of a ModelCallback.
     */
    static native int mesh_configuration_client_model_app_bind(int connectionHandle, int address, int elementAddress, int netKeyIndex, int appKeyIndex, int productId, int vendorId, ModelCallback modelCallback) throws ApiException;

    static native int mesh_configuration_client_model_app_get(int connectionHandle, int address, int elementAddress, int appKeyIndex, int productId, int vendorId, ModelBindedCallback modelBindedCallback) throws ApiException;

    static native int mesh_configuration_client_model_app_unbind(int connectionHandle, int address, int elementAddress, int netKeyIndex, int appKeyIndex, int productId, int vendorId, ModelCallback modelCallback) throws ApiException;

    /**
     * The publish and subscription calls use model_id, company_id and element_index after the
     * usual triple, rather than the productId and vendorId that the binding calls use.
     */
    static native int mesh_configuration_client_model_publish(int connectionHandle, int address, int elementAddress, int model_id, int company_id, int element_index, PublishCallback publishCallback) throws ApiException;

    /**
     * The publish settings travel as a single PublishParameters object instead of separate ints.
     */
    static native int mesh_configuration_client_model_publish_set(int connectionHandle, int address, int elementAddress, int model_id, int company_id, int element_index, PublishParameters publishParameters, PublishCallback publishCallback) throws ApiException;

    static native int mesh_configuration_client_model_subscription(int connectionHandle, int address, int elementAddress, int model_id, int company_id, int element_index, SubscriptionCallback subscriptionCallback) throws ApiException;

    /**
     * The add, del and set variants all take a group_address and a label_uuid byte array; clear
     * takes neither.
     */
    static native int mesh_configuration_client_model_subscription_add(int connectionHandle, int address, int elementAddress, int model_id, int company_id, int element_index, int group_address, byte[] label_uuid, SubscriptionCallback subscriptionCallback) throws ApiException;

    static native int mesh_configuration_client_model_subscription_clear(int connectionHandle, int address, int elementAddress, int model_id, int company_id, int element_index, SubscriptionCallback subscriptionCallback) throws ApiException;

    static native int mesh_configuration_client_model_subscription_del(int connectionHandle, int address, int elementAddress, int model_id, int company_id, int element_index, int group_address, byte[] label_uuid, SubscriptionCallback subscriptionCallback) throws ApiException;

    static native int mesh_configuration_client_model_subscription_set(int connectionHandle, int address, int elementAddress, int model_id, int company_id, int element_index, int group_address, byte[] label_uuid, SubscriptionCallback subscriptionCallback) throws ApiException;

    static native int mesh_configuration_client_netkey_add(int connectionHandle, int address, int elementAddress, int netKeyIndex, NetKeyCallback callback) throws ApiException;

    static native int mesh_configuration_client_netkey_delete(int connectionHandle, int address, int elementAddress, int netKeyIndex, NetKeyCallback callback) throws ApiException;

    static native int mesh_configuration_client_nettx(int connectionHandle, int address, int elementAddress, RetransmissionConfigurationCallback callback) throws ApiException;

    /**
     * The interval and count values are passed through as plain ints.
     */
    static native int mesh_configuration_client_nettx_set(int connectionHandle, int address, int elementAddress, int interval, int count, RetransmissionConfigurationCallback callback) throws ApiException;

    static native int mesh_configuration_client_relay(int connectionHandle, int address, int elementAddress, RelayStatusCallback callback) throws ApiException;

    /**
     * relayState is followed by count and steps, all passed as given.
     */
    static native int mesh_configuration_client_relay_set(int connectionHandle, int address, int elementAddress, int relayState, int count, int steps, RelayStatusCallback callback) throws ApiException;

    /**
     * Takes only the usual triple and a ResetCallback.
     */
    static native int mesh_configuration_client_reset(int connectionHandle, int address, int elementAddress, ResetCallback resetCallback) throws ApiException;
}
