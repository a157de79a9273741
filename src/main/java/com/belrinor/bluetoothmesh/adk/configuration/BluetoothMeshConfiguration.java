/*
 * Holds the list of local vendor models and the limits that the library is configured with. The
 * no-argument constructor starts from an empty, modifiable list. The one-list constructor adds a
 * fresh default BluetoothMeshConfigurationLimits. The two-argument constructor stores both
 * arguments exactly as given, so limits can be null there. The list is kept by reference and is
 * not copied.
 */
package com.belrinor.bluetoothmesh.adk.configuration;

import java.util.ArrayList;
import java.util.List;

public class BluetoothMeshConfiguration {

    private List<LocalVendorModel> localVendorModels;
    private BluetoothMeshConfigurationLimits limits;

    public BluetoothMeshConfiguration(){
        this(new ArrayList<>());
    }

    public BluetoothMeshConfiguration(List<LocalVendorModel> localVendorModels){
        this.localVendorModels = localVendorModels;
        this.limits = new BluetoothMeshConfigurationLimits();
    }

    public BluetoothMeshConfiguration(List<LocalVendorModel> localVendorModels, BluetoothMeshConfigurationLimits limits){
        this.localVendorModels = localVendorModels;
        this.limits = limits;
    }

    public List<LocalVendorModel> getLocalVendorModels() {
        return localVendorModels;
    }

    public BluetoothMeshConfigurationLimits getLimits() {
        return limits;
    }

    public void setLimits(BluetoothMeshConfigurationLimits limits) {
        this.limits = limits;
    }
}
