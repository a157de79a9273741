package com.belrinor.bluetoothmesh.adk.provisioning;

/**
 * This is a class that holds the provisioner configuration
 */

public class ProvisionerConfiguration {
    /**
     * All three flags start as false after the no-argument constructor. Proxy, node identity and
     * composition data retrieval are off until set to true.
     */
    private boolean enablingProxy;
    private boolean enablingNodeIdentity;
    private boolean gettingDeviceCompositionData;

    /**
     * The setters only store the flag. Nothing in this class checks or combines the three options.
     */
    public ProvisionerConfiguration() {
    }

    /**
     * Indicates if Gatt Proxy is being enabled by the provisioner on that node
     * @return true if enabled, false otherwise
     */
    public boolean isEnablingProxy() {
        return enablingProxy;
    }

    /**
     * Called by provisioner to set whether gatt proxy is to be enabled on node that is being provisioned
     * @param enablingProxy
     */
    public void setEnablingProxy(boolean enablingProxy) {
        this.enablingProxy = enablingProxy;
    }

    /**
     * Indicates if node identity is being enabled by the provisioner on that node
     * @return true if enabled, false otherwise
     */
    public boolean isEnablingNodeIdentity() {
        return enablingNodeIdentity;
    }

    /**
     * Called by provisioner to set whether node identity is to be enabled on node that is being provisioned
     * @param enablingNodeIdentity
     */
    public void setEnablingNodeIdentity(boolean enablingNodeIdentity) {
        this.enablingNodeIdentity = enablingNodeIdentity;
    }

    /**
     * Indicates if device composition data are being retrieved by the provisioner on that node
     * @return true if it is, false otherwise
     */
    public boolean isGettingDeviceCompositionData() {
        return gettingDeviceCompositionData;
    }

    /**
     * Called to set whether device composition data are being retrieved by the provisioner on that node
     * @param gettingDeviceCompositionData
     */
    public void setGettingDeviceCompositionData(boolean gettingDeviceCompositionData) {
        this.gettingDeviceCompositionData = gettingDeviceCompositionData;
    }
}
