/*
 * Wraps the native configuration client requests: most methods write one debug line under Mesh.TAG
 * listing their arguments, then forward them to ConfigurationClientNative and return its value as
 * is. The private target() helper formats the three leading arguments the same way for every log
 * line. The class has no fields, so calls don't depend on one another, except that cancel takes a
 * handle an earlier request returned. Arguments reach the native call with no check in Java; a few
 * methods reorder them on the way, and an ApiException from the native side passes straight up to
 * the caller.
 */
package com.belrinor.bluetoothmesh.adk_low;

import android.util.Log;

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

import java.util.Arrays;

/**
 * Java side of the configuration client, which configures remote nodes. Each request logs under
 * Mesh.TAG and goes to ConfigurationClientNative; the node's reply reaches the callback passed in.
 * Every request names its target by the node's device key index, the network key index to send on
 * and the node's primary element address, which fill the first three native parameters (named
 * connectionHandle, address and elementAddress there). The returned int is the request handle that
 * mesh_configuration_client_cancel takes. Only this package can create an instance.
 */
public class ConfigurationClient {
    ConfigurationClient() {}

    /**
     * Builds the shared log suffix; devKeyIndex 0, netKeyIndex 1 and address 2 give "
     * dev_key_index=0 net_key_index=1 dst=2", and the leading space keeps it apart from the method
     * name.
     */
    private static String target(int devKeyIndex, int netKeyIndex, int address) {
        return " dev_key_index=" + devKeyIndex + " net_key_index=" + netKeyIndex + " dst=" + address;
    }

    /**
     * boundNetKeyIndex is a separate argument from netKeyIndex, the key the request is sent on, so
     * the two may differ; both follow the target in the caller's order.
     */
    public int mesh_configuration_client_appkey_add(int devKeyIndex, int netKeyIndex, int address, int boundNetKeyIndex, int appKeyIndex, AppKeyCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_appkey_add" + target(devKeyIndex, netKeyIndex, address) + " bound_net_key_index=" + boundNetKeyIndex + " app_key_index=" + appKeyIndex);
        // The log is written before this call, so a request that fails with ApiException still
        // leaves a log line.
        return ConfigurationClientNative.mesh_configuration_client_appkey_add(devKeyIndex, netKeyIndex, address, boundNetKeyIndex, appKeyIndex, callback);
    }

    /**
     * Takes the same arguments in the same order as appkey_add and forwards them unchanged.
     */
    public int mesh_configuration_client_appkey_delete(int devKeyIndex, int netKeyIndex, int address, int boundNetKeyIndex, int appKeyIndex, AppKeyCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_appkey_delete" + target(devKeyIndex, netKeyIndex, address) + " bound_net_key_index=" + boundNetKeyIndex + " app_key_index=" + appKeyIndex);
        return ConfigurationClientNative.mesh_configuration_client_appkey_delete(devKeyIndex, netKeyIndex, address, boundNetKeyIndex, appKeyIndex, callback);
    }

    /**
     * addedNetKeyIndex names the key being added and is logged apart from netKeyIndex, the key
     * this request travels on.
     */
    public int mesh_configuration_client_netkey_add(int devKeyIndex, int netKeyIndex, int address, int addedNetKeyIndex, NetKeyCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_netkey_add" + target(devKeyIndex, netKeyIndex, address) + " added_net_key_index=" + addedNetKeyIndex);
        return ConfigurationClientNative.mesh_configuration_client_netkey_add(devKeyIndex, netKeyIndex, address, addedNetKeyIndex, callback);
    }

    /**
     * deletedNetKeyIndex names the key being removed; it is logged and forwarded apart from
     * netKeyIndex, the key the request is sent on.
     */
    public int mesh_configuration_client_netkey_delete(int devKeyIndex, int netKeyIndex, int address, int deletedNetKeyIndex, NetKeyCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_netkey_delete" + target(devKeyIndex, netKeyIndex, address) + " deleted_net_key_index=" + deletedNetKeyIndex);
        return ConfigurationClientNative.mesh_configuration_client_netkey_delete(devKeyIndex, netKeyIndex, address, deletedNetKeyIndex, callback);
    }

    /**
     * Sends nothing beyond the target; beacon_set is the variant that carries a value, the enabled
     * flag.
     */
    public int mesh_configuration_client_beacon(int devKeyIndex, int netKeyIndex, int address, SNBCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_beacon" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_beacon(devKeyIndex, netKeyIndex, address, callback);
    }

    /**
     * The boolean is logged as enabled=true or enabled=false and forwarded as is.
     */
    public int mesh_configuration_client_beacon_set(int devKeyIndex, int netKeyIndex, int address, boolean enabled, SNBCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_beacon_set" + target(devKeyIndex, netKeyIndex, address) + " enabled=" + enabled);
        return ConfigurationClientNative.mesh_configuration_client_beacon_set(devKeyIndex, netKeyIndex, address, enabled, callback);
    }

    /**
     * Cancel a pending request
     *
     * @param handle the handle a request returned
     * @throws ApiException
     */
    public void mesh_configuration_client_cancel(int handle) throws ApiException {
        // The handle is logged and forwarded with no check in Java.
        Log.d(Mesh.TAG, "mesh_configuration_client_cancel handle=" + handle);
        ConfigurationClientNative.mesh_configuration_client_cancel(handle);
    }

    /**
     * page is logged as page= and passed through as given, after the three target arguments.
     */
    public int mesh_configuration_client_dcd(int devKeyIndex, int netKeyIndex, int address, int page, DCDCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_dcd" + target(devKeyIndex, netKeyIndex, address) + " page=" + page);
        return ConfigurationClientNative.mesh_configuration_client_dcd(devKeyIndex, netKeyIndex, address, page, callback);
    }

    /**
     * Sends nothing beyond the target; the reply reaches the FriendStatusCallback.
     */
    public int mesh_configuration_client_friend(int devKeyIndex, int netKeyIndex, int address, FriendStatusCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_friend" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_friend(devKeyIndex, netKeyIndex, address, callback);
    }

    /**
     * friendState is a plain int with no range check here; it is logged as friend= and forwarded
     * unchanged.
     */
    public int mesh_configuration_client_friend_set(int devKeyIndex, int netKeyIndex, int address, int friendState, FriendStatusCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_friend_set" + target(devKeyIndex, netKeyIndex, address) + " friend=" + friendState);
        return ConfigurationClientNative.mesh_configuration_client_friend_set(devKeyIndex, netKeyIndex, address, friendState, callback);
    }

    /**
     * Ask a Friend node for the PollTimeout of one of its Low Power nodes. Returns no handle.
     */
    public void mesh_configuration_client_friend_polltimeout(int devKeyIndex, int netKeyIndex, int address, int lpnAddress, FriendPolltimeoutCallback callback) throws ApiException {
        // lpnAddress is the only argument beyond the target and the callback.
        Log.d(Mesh.TAG, "mesh_configuration_client_friend_polltimeout" + target(devKeyIndex, netKeyIndex, address) + " lpn_address=" + lpnAddress);
        // Whatever the native call gives back, if anything, is not passed on to the caller.
        ConfigurationClientNative.mesh_configuration_client_friend_polltimeout(devKeyIndex, netKeyIndex, address, lpnAddress, callback);
    }

    /**
     * Sends nothing beyond the target; the reply reaches the ProxyStatusCallback.
     */
    public int mesh_configuration_client_gatt_proxy(int devKeyIndex, int netKeyIndex, int address, ProxyStatusCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_gatt_proxy" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_gatt_proxy(devKeyIndex, netKeyIndex, address, callback);
    }

    /**
     * proxyState is a plain int with no range check here; it is logged as proxy= and forwarded
     * unchanged.
     */
    public int mesh_configuration_client_gatt_proxy_set(int devKeyIndex, int netKeyIndex, int address, int proxyState, ProxyStatusCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_gatt_proxy_set" + target(devKeyIndex, netKeyIndex, address) + " proxy=" + proxyState);
        return ConfigurationClientNative.mesh_configuration_client_gatt_proxy_set(devKeyIndex, netKeyIndex, address, proxyState, callback);
    }

    /**
     * Sends nothing beyond the target; the reply reaches the HeartbeatPublicationCallback.
     */
    public int mesh_configuration_client_heartbeat_publication(int devKeyIndex, int netKeyIndex, int address, HeartbeatPublicationCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_heartbeat_publication" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_heartbeat_publication(devKeyIndex, netKeyIndex, address, callback);
    }

    /**
     * countLog and periodLog are logarithms; features is a bitmask; pubNetKeyIndex is the key the
     * heartbeats are sent with.
     */
    public int mesh_configuration_client_heartbeat_publication_set(int devKeyIndex, int netKeyIndex, int address, int destination, int countLog, int periodLog, int ttl, int features, int pubNetKeyIndex, HeartbeatPublicationCallback callback) throws ApiException {
        // Logs every argument, including pubNetKeyIndex, which is kept apart from netKeyIndex, the
        // key used to reach the node.
        Log.d(Mesh.TAG, "mesh_configuration_client_heartbeat_publication_set" + target(devKeyIndex, netKeyIndex, address) + " destination=" + destination + " count_log=" + countLog + " period_log=" + periodLog + " ttl=" + ttl + " features=" + features + " pub_net_key_index=" + pubNetKeyIndex);
        // All arguments keep the caller's order in the native call, so no swap happens here.
        return ConfigurationClientNative.mesh_configuration_client_heartbeat_publication_set(devKeyIndex, netKeyIndex, address, destination, countLog, periodLog, ttl, features, pubNetKeyIndex, callback);
    }

    /**
     * Sends nothing beyond the target; the reply reaches the HeartbeatSubscriptionCallback.
     */
    public int mesh_configuration_client_heartbeat_subscription(int devKeyIndex, int netKeyIndex, int address, HeartbeatSubscriptionCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_heartbeat_subscription" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_heartbeat_subscription(devKeyIndex, netKeyIndex, address, callback);
    }

    public int mesh_configuration_client_heartbeat_subscription_set_log(int devKeyIndex, int netKeyIndex, int address, int source, int destination, int periodLog, HeartbeatSubscriptionCallback callback) throws ApiException {
        // source, destination and periodLog are logged under their own names after the target.
        Log.d(Mesh.TAG, "mesh_configuration_client_heartbeat_subscription_set_log" + target(devKeyIndex, netKeyIndex, address) + " source=" + source + " destination=" + destination + " period_log=" + periodLog);
        // The three values keep the caller's order in the native call.
        return ConfigurationClientNative.mesh_configuration_client_heartbeat_subscription_set_log(devKeyIndex, netKeyIndex, address, source, destination, periodLog, callback);
    }

    /**
     * subnetNetKeyIndex names the subnet whose node identity state is read.
     */
    public int mesh_configuration_client_identity(int devKeyIndex, int netKeyIndex, int address, int subnetNetKeyIndex, IdentityStatusCallback callback) throws ApiException {
        // subnetNetKeyIndex may differ from netKeyIndex: the request travels on one key while
        // asking about the subnet of another.
        Log.d(Mesh.TAG, "mesh_configuration_client_identity" + target(devKeyIndex, netKeyIndex, address) + " subnet=" + subnetNetKeyIndex);
        return ConfigurationClientNative.mesh_configuration_client_identity(devKeyIndex, netKeyIndex, address, subnetNetKeyIndex, callback);
    }

    /**
     * identity is a plain int with no range check here; it is forwarded after subnetNetKeyIndex in
     * the caller's order.
     */
    public int mesh_configuration_client_identity_set(int devKeyIndex, int netKeyIndex, int address, int subnetNetKeyIndex, int identity, IdentityStatusCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_identity_set" + target(devKeyIndex, netKeyIndex, address) + " subnet=" + subnetNetKeyIndex + " identity=" + identity);
        return ConfigurationClientNative.mesh_configuration_client_identity_set(devKeyIndex, netKeyIndex, address, subnetNetKeyIndex, identity, callback);
    }

    /**
     * @return the local Low Power node PollTimeout
     */
    public int mesh_configuration_client_lpn_timeout() {
        // Logged after the native call, because the value is only known then; unlike the remote
        // requests this takes no target, no callback and declares no ApiException.
        int timeout = ConfigurationClientNative.mesh_configuration_client_lpn_timeout();
        Log.d(Mesh.TAG, "mesh_configuration_client_lpn_timeout timeout=" + timeout);
        return timeout;
    }

    /**
     * A local setting: no target, no reply callback and no ApiException are declared, and the
     * timeout is forwarded as given.
     */
    public void mesh_configuration_client_lpn_timeout_set(int timeout) {
        Log.d(Mesh.TAG, "mesh_configuration_client_lpn_timeout_set timeout=" + timeout);
        ConfigurationClientNative.mesh_configuration_client_lpn_timeout_set(timeout);
    }

    /**
     * Bind an application key to a model of the node. The native call takes the model id before
     * the vendor id.
     */
    public int mesh_configuration_client_model_app_bind(int devKeyIndex, int netKeyIndex, int address, int elementAddress, int appKeyIndex, int vendorId, int modelId, ModelCallback callback) throws ApiException {
        // The log keeps the caller's order, vendor before model, so it shows the values as the
        // caller passed them.
        Log.d(Mesh.TAG, "mesh_configuration_client_model_app_bind" + target(devKeyIndex, netKeyIndex, address) + " element=" + elementAddress + " app_key_index=" + appKeyIndex + " vendor=" + vendorId + " model=" + modelId);
        // With vendorId 5 and modelId 7 the native call receives ..., appKeyIndex, 7, 5, callback,
        // while the log reads vendor=5 model=7.
        return ConfigurationClientNative.mesh_configuration_client_model_app_bind(devKeyIndex, netKeyIndex, address, elementAddress, appKeyIndex, modelId, vendorId, callback);
    }

    /**
     * The caller passes vendorId before modelId, exactly as in bind.
     */
    public int mesh_configuration_client_model_app_unbind(int devKeyIndex, int netKeyIndex, int address, int elementAddress, int appKeyIndex, int vendorId, int modelId, ModelCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_model_app_unbind" + target(devKeyIndex, netKeyIndex, address) + " element=" + elementAddress + " app_key_index=" + appKeyIndex + " vendor=" + vendorId + " model=" + modelId);
        // The same swap as bind: modelId goes to native before vendorId.
        return ConfigurationClientNative.mesh_configuration_client_model_app_unbind(devKeyIndex, netKeyIndex, address, elementAddress, appKeyIndex, modelId, vendorId, callback);
    }

    /**
     * List the application keys bound to a model of the node. The element goes in the native
     * appKeyIndex slot, and the model id before the vendor id.
     */
    public int mesh_configuration_client_model_app_get(int devKeyIndex, int netKeyIndex, int address, int element, int vendorId, int modelId, ModelBindedCallback callback) throws ApiException {
        // The value called elementAddress in bind and unbind is called element here, and no
        // application key index goes with it.
        Log.d(Mesh.TAG, "mesh_configuration_client_model_app_get" + target(devKeyIndex, netKeyIndex, address) + " element=" + element + " vendor=" + vendorId + " model=" + modelId);
        // The native call receives element, then modelId, then vendorId, the reverse of the
        // caller's vendor-then-model order.
        return ConfigurationClientNative.mesh_configuration_client_model_app_get(devKeyIndex, netKeyIndex, address, element, modelId, vendorId, callback);
    }

    /**
     * Takes modelId before vendorId, the reverse of bind, unbind and app_get, and passes them on
     * in that order; elementIndex follows them.
     */
    public int mesh_configuration_client_model_publish(int devKeyIndex, int netKeyIndex, int address, int modelId, int vendorId, int elementIndex, PublishCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_model_publish" + target(devKeyIndex, netKeyIndex, address) + " model=" + modelId + " vendor=" + vendorId + " element=" + elementIndex);
        return ConfigurationClientNative.mesh_configuration_client_model_publish(devKeyIndex, netKeyIndex, address, modelId, vendorId, elementIndex, callback);
    }

    public int mesh_configuration_client_model_publish_set(int devKeyIndex, int netKeyIndex, int address, int modelId, int vendorId, int elementIndex, PublishParameters parameters, PublishCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_model_publish_set" + target(devKeyIndex, netKeyIndex, address) + " model=" + modelId + " vendor=" + vendorId + " element=" + elementIndex);
        // The PublishParameters object goes to native as is and is not written to the log.
        return ConfigurationClientNative.mesh_configuration_client_model_publish_set(devKeyIndex, netKeyIndex, address, modelId, vendorId, elementIndex, parameters, callback);
    }

    /**
     * Sends only the target and the model and element selectors; the reply reaches the
     * SubscriptionCallback.
     */
    public int mesh_configuration_client_model_subscription(int devKeyIndex, int netKeyIndex, int address, int modelId, int vendorId, int elementIndex, SubscriptionCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_model_subscription" + target(devKeyIndex, netKeyIndex, address) + " model=" + modelId + " vendor=" + vendorId + " element=" + elementIndex);
        return ConfigurationClientNative.mesh_configuration_client_model_subscription(devKeyIndex, netKeyIndex, address, modelId, vendorId, elementIndex, callback);
    }

    /**
     * labelUuid is null unless a virtual address is subscribed; the same holds for del and set.
     */
    public int mesh_configuration_client_model_subscription_add(int devKeyIndex, int netKeyIndex, int address, int modelId, int vendorId, int elementIndex, int groupAddress, byte[] labelUuid, SubscriptionCallback callback) throws ApiException {
        // Arrays.toString logs label=null when labelUuid is null, and otherwise the signed byte
        // values, e.g. [1, -2, ...].
        Log.d(Mesh.TAG, "mesh_configuration_client_model_subscription_add" + target(devKeyIndex, netKeyIndex, address) + " model=" + modelId + " vendor=" + vendorId + " element=" + elementIndex + " group=" + groupAddress + " label=" + Arrays.toString(labelUuid));
        // groupAddress and labelUuid both reach native; nothing here checks that they agree with
        // each other.
        return ConfigurationClientNative.mesh_configuration_client_model_subscription_add(devKeyIndex, netKeyIndex, address, modelId, vendorId, elementIndex, groupAddress, labelUuid, callback);
    }

    /**
     * Same arguments and order as subscription_add; only the native function differs.
     */
    public int mesh_configuration_client_model_subscription_del(int devKeyIndex, int netKeyIndex, int address, int modelId, int vendorId, int elementIndex, int groupAddress, byte[] labelUuid, SubscriptionCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_model_subscription_del" + target(devKeyIndex, netKeyIndex, address) + " model=" + modelId + " vendor=" + vendorId + " element=" + elementIndex + " group=" + groupAddress + " label=" + Arrays.toString(labelUuid));
        return ConfigurationClientNative.mesh_configuration_client_model_subscription_del(devKeyIndex, netKeyIndex, address, modelId, vendorId, elementIndex, groupAddress, labelUuid, callback);
    }

    /**
     * Same arguments and order as subscription_add; only the native function differs.
     */
    public int mesh_configuration_client_model_subscription_set(int devKeyIndex, int netKeyIndex, int address, int modelId, int vendorId, int elementIndex, int groupAddress, byte[] labelUuid, SubscriptionCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_model_subscription_set" + target(devKeyIndex, netKeyIndex, address) + " model=" + modelId + " vendor=" + vendorId + " element=" + elementIndex + " group=" + groupAddress + " label=" + Arrays.toString(labelUuid));
        return ConfigurationClientNative.mesh_configuration_client_model_subscription_set(devKeyIndex, netKeyIndex, address, modelId, vendorId, elementIndex, groupAddress, labelUuid, callback);
    }

    /**
     * Takes no group address or label, unlike add, del and set.
     */
    public int mesh_configuration_client_model_subscription_clear(int devKeyIndex, int netKeyIndex, int address, int modelId, int vendorId, int elementIndex, SubscriptionCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_model_subscription_clear" + target(devKeyIndex, netKeyIndex, address) + " model=" + modelId + " vendor=" + vendorId + " element=" + elementIndex);
        return ConfigurationClientNative.mesh_configuration_client_model_subscription_clear(devKeyIndex, netKeyIndex, address, modelId, vendorId, elementIndex, callback);
    }

    /**
     * Sends nothing beyond the target; the reply reaches the RetransmissionConfigurationCallback.
     */
    public int mesh_configuration_client_nettx(int devKeyIndex, int netKeyIndex, int address, RetransmissionConfigurationCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_nettx" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_nettx(devKeyIndex, netKeyIndex, address, callback);
    }

    /**
     * Takes the count before the interval steps; the native call takes them the other way round.
     */
    public int mesh_configuration_client_nettx_set(int devKeyIndex, int netKeyIndex, int address, int count, int interval, RetransmissionConfigurationCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_nettx_set" + target(devKeyIndex, netKeyIndex, address) + " count=" + count + " interval=" + interval);
        // With count 3 and interval 2 the log reads count=3 interval=2 and the native call
        // receives ..., 2, 3, callback.
        return ConfigurationClientNative.mesh_configuration_client_nettx_set(devKeyIndex, netKeyIndex, address, interval, count, callback);
    }

    /**
     * Sends nothing beyond the target; the reply reaches the RelayStatusCallback.
     */
    public int mesh_configuration_client_relay(int devKeyIndex, int netKeyIndex, int address, RelayStatusCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_relay" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_relay(devKeyIndex, netKeyIndex, address, callback);
    }

    /**
     * relayState, count and steps keep the caller's order in the native call, unlike nettx_set,
     * which swaps its count and interval.
     */
    public int mesh_configuration_client_relay_set(int devKeyIndex, int netKeyIndex, int address, int relayState, int count, int steps, RelayStatusCallback callback) throws ApiException {
        Log.d(Mesh.TAG, "mesh_configuration_client_relay_set" + target(devKeyIndex, netKeyIndex, address) + " relay=" + relayState + " count=" + count + " steps=" + steps);
        return ConfigurationClientNative.mesh_configuration_client_relay_set(devKeyIndex, netKeyIndex, address, relayState, count, steps, callback);
    }

    /**
     * Reset the node to its unprovisioned state
     */
    public int mesh_configuration_client_reset(int devKeyIndex, int netKeyIndex, int address, ResetCallback callback) throws ApiException {
        // Only the target is logged and sent; the result is reported through the ResetCallback.
        Log.d(Mesh.TAG, "mesh_configuration_client_reset" + target(devKeyIndex, netKeyIndex, address));
        return ConfigurationClientNative.mesh_configuration_client_reset(devKeyIndex, netKeyIndex, address, callback);
    }
}
