/*
 * Turns configuration requests into calls on the low-level configuration client, with one method
 * per node setting to read or write. Each method passes the request's device key index, network
 * key index and destination address, plus the fields that setting needs, together with the
 * caller's status callback. If the client throws ApiException, its error code goes to the failure
 * method of that same callback, so callers see errors only through the callback. The client is
 * looked up from the mesh singleton on every call.
 */
package com.belrinor.bluetoothmesh.adk.internal.configuration_control;

import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk_low.ApiException;
import com.belrinor.bluetoothmesh.adk_low.ConfigurationClient;
import com.belrinor.bluetoothmesh.adk_low.callback.DCDCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.FriendPolltimeoutCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.FriendStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.HeartbeatPublicationCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.HeartbeatSubscriptionCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.IdentityStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ProxyStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.RelayStatusCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.ResetCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.RetransmissionConfigurationCallback;
import com.belrinor.bluetoothmesh.adk_low.callback.SNBCallback;

public class ConfigurationControlAdapter {

    /**
     * The client is not cached, so each call uses the mesh the singleton holds at that moment. The
     * method is package-private and not final, so a subclass in this package can supply a
     * different client.
     */
    ConfigurationClient getConfigurationClient() {
        return BluetoothMeshImpl.getInstance().getMesh().getConfigurationClient();
    }

    /**
     * Reads the node's GATT proxy state. Only the three addressing fields are sent, so a request
     * built by the base-job constructor is enough.
     */
    public void getProxy(ConfigurationControlGenericRequest request, final ProxyStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_gatt_proxy(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Reads relay state. The request's count and interval are not sent here, unlike in setRelay.
     */
    public void getRelay(ConfigurationControlGenericRequest request, final RelayStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_relay(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Reads the friend feature state using only the addressing fields.
     */
    public void getFriend(ConfigurationControlGenericRequest request, final FriendStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_friend(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Sends the subnet's net key index as index and the enable flag as identity 1 or 0. Only the
     * set-identity request constructor fills both fields; from other requests they go out as 0.
     */
    public void setIdentity(ConfigurationControlGenericRequest request, final IdentityStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_identity_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getIndex(),
                    request.getIdentity(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Reads the network transmit settings. The same callback type also serves
     * setRetransmissionConfiguration.
     */
    public void getRetransmissionConfiguration(ConfigurationControlGenericRequest request, final RetransmissionConfigurationCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_nettx(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Sends the retransmit count and interval steps. Only the retransmission, relay and heartbeat
     * publication constructors set count, and only the first two set interval, so other requests
     * send 0 for these.
     */
    public void setRetransmissionConfiguration(ConfigurationControlGenericRequest request, final RetransmissionConfigurationCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_nettx_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getCount(),
                    request.getInterval(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * gattProxy is already 1 or 0, converted from the job's enable flag when the request was
     * built.
     */
    public void setProxy(ConfigurationControlGenericRequest request, final ProxyStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_gatt_proxy_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getGattProxy(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * The relay flag, retransmit count and interval steps go together in one call. For example,
     * enabling with count 2 and 3 steps sends 1, 2, 3.
     */
    public void setRelay(ConfigurationControlGenericRequest request, final RelayStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_relay_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getRelay(),
                    request.getCount(),
                    request.getInterval(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Sends friend as 1 or 0, taken from the set-friend job's enable flag.
     */
    public void setFriend(ConfigurationControlGenericRequest request, final FriendStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_friend_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getFriend(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Unlike setIdentity, only the subnet index is sent, taken from the subnet that the
     * get-identity job checks.
     */
    public void getIdentity(ConfigurationControlGenericRequest request, final IdentityStatusCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_identity(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getIndex(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Needs no request fields beyond addressing. Success and failure are both reported to the
     * reset callback.
     */
    public void factoryReset(ConfigurationControlGenericRequest request, final ResetCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_reset(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * The page comes from the composition data job. A request built from any other job sends page
     * 0.
     */
    public void getDeviceCompositionData(ConfigurationControlGenericRequest request, final DCDCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_dcd(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getPage(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * The beacon state is passed as the boolean itself, whereas the proxy, relay, friend and
     * identity flags are passed as 1 or 0 ints.
     */
    public void setSecureNetworkBeacon(ConfigurationControlGenericRequest request, final SNBCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_beacon_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getBeacon(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Reads the secure network beacon state using only the addressing fields.
     */
    public void getSecureNetworkBeacon(ConfigurationControlGenericRequest request, final SNBCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_beacon(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Reads the heartbeat publication settings, with only the addressing fields sent.
     */
    public void getHeartbeatPublication(ConfigurationControlGenericRequest request, final HeartbeatPublicationCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_heartbeat_publication(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Reads the heartbeat subscription settings, with only the addressing fields sent.
     */
    public void getHeartbeatSubscription(ConfigurationControlGenericRequest request, final HeartbeatSubscriptionCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_heartbeat_subscription(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Sends the full publication settings: count and period as logarithms, features as the bit
     * mask built in the request, and pubNetKeyIndex. pubNetKeyIndex is a separate field from the
     * request's netKeyIndex and comes from the publication configuration.
     */
    public void setHeartbeatPublication(final ConfigurationControlGenericRequest request, final HeartbeatPublicationCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_heartbeat_publication_set(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getPubDst(),
                    request.getCount(),
                    request.getPeriod(),
                    request.getTtl(),
                    request.getFeatures(),
                    request.getPubNetKeyIndex(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Calls the client's _log variant with the subscribe period logarithm, which the subscription
     * request constructor stored in the shared period field.
     */
    public void setHeartbeatSubscription(ConfigurationControlGenericRequest request, final HeartbeatSubscriptionCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_heartbeat_subscription_set_log(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getSubSrc(),
                    request.getSubDst(),
                    request.getPeriod(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

    /**
     * Adds the low power node's primary element address, taken from the job, to the usual
     * addressing fields.
     */
    public void getPollTimeout(ConfigurationControlGenericRequest request, final FriendPolltimeoutCallback callback) {
        try {
            getConfigurationClient().mesh_configuration_client_friend_polltimeout(
                    request.getDevKeyIndex(),
                    request.getNetKeyIndex(),
                    request.getDst(),
                    request.getLpnAddress(),
                    callback);
        } catch (ApiException e) {
            callback.failure(e.getErrorCode());
        }
    }

}
