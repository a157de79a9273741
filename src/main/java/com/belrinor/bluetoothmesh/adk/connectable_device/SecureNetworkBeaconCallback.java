package com.belrinor.bluetoothmesh.adk.connectable_device;

import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;

/**
 * Receives the Secure Network Beacons that arrive through a proxy connection.
 */
public interface SecureNetworkBeaconCallback {

    /**
     * @param subnet subnet the beacon was sent for
     */
    void success(Subnet subnet);

}
