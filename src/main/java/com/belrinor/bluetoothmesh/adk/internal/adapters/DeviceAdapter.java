package com.belrinor.bluetoothmesh.adk.internal.adapters;

import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection;
import com.belrinor.bluetoothmesh.adk.connectable_device.SecureNetworkBeaconCallback;
import com.belrinor.bluetoothmesh.adk.internal.BluetoothMeshImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.network.NetworkImpl;
import com.belrinor.bluetoothmesh.adk.internal.data_model.subnet.SubnetImpl;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk_low.DeviceCallback;
import com.belrinor.bluetoothmesh.adk_low.DeviceClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that receives the Secure Network Beacons the stack reports and passes each one, as the
 * subnet of its network key, to the callbacks of the open proxy connections.
 */
public class DeviceAdapter implements DeviceCallback {

    private static final String TAG = DeviceAdapter.class.getSimpleName();

    private static DeviceAdapter instance = new DeviceAdapter();

    /**
     * Static, so it is shared by every instance; set by initDeviceClient.
     */
    private static DeviceClient client = null;

    /**
     * One callback per proxy connection. Adding again for the same connection replaces it.
     */
    final Map<ProxyConnection, SecureNetworkBeaconCallback> beaconCallbacks = new ConcurrentHashMap<>();

    private DeviceAdapter() {
    }

    public static DeviceAdapter getInstance() {
        return instance;
    }

    /**
     * Registers this adapter as the DeviceCallback, so beacons arrive at
     * mesh_device_network_beacon_callback.
     */
    public synchronized void initDeviceClient() {
        client = BluetoothMeshImpl.getInstance().getMesh().createDeviceClient(this);
    }

    public void addSecureNetworkBeaconCallback(ProxyConnection proxyConnection, SecureNetworkBeaconCallback callback) {
        // Beacons reach this adapter only once its client is made; like the other clients, it is
        // made on first use.
        if (client == null) {
            initDeviceClient();
        }
        beaconCallbacks.put(proxyConnection, callback);
    }

    public void removeSecureNetworkBeaconCallback(ProxyConnection proxyConnection) {
        beaconCallbacks.remove(proxyConnection);
    }

    /**
     * A beacon for a network key that no known subnet uses is only logged.
     */
    @Override
    public void mesh_device_network_beacon_callback(int nodeType, int numberOfElements, int netKeyIndex, int moreBeacons) {
        SubnetImpl subnet = findSubnet(netKeyIndex);
        if (subnet == null) {
            Logger.d(TAG, "mesh_device_network_beacon_callback: no subnet for netKeyIndex=" + netKeyIndex);
            return;
        }
        for (SecureNetworkBeaconCallback callback : beaconCallbacks.values()) {
            callback.success(subnet);
        }
    }

    private SubnetImpl findSubnet(int netKeyIndex) {
        for (NetworkImpl network : BluetoothMeshImpl.getInstance().getNetworksImpl()) {
            for (SubnetImpl subnet : network.getSubnetsImpl()) {
                if (subnet.getNetKey().getKeyIndex() == netKeyIndex) {
                    return subnet;
                }
            }
        }
        return null;
    }
}
