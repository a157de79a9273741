package com.belrinor.bluetoothmesh.adk.provisioning;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.connectable_device.ConnectableDevice;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet;

/**
 * Result of provisioning a device into a subnet; success receives the newly created node.
 */
public interface ProvisioningCallback {

    void success(ConnectableDevice device, Subnet subnet, Node node);
    void error(ConnectableDevice device, Subnet subnet, ErrorType errorType);

}
