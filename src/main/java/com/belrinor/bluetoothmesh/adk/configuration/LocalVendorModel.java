/*
 * Describes one vendor model on the local device by its element index, company identifier and
 * model identifier, together with optional settings and a set of bound app keys. The two-argument
 * constructor delegates to the three-argument one with element index 0, and every construction is
 * logged at verbose level. Settings are replaced by the setter and cleared to null by the remove
 * method. App keys go into a HashSet, so adding the same key twice keeps only one entry, and
 * removing an absent key does nothing.
 */
package com.belrinor.bluetoothmesh.adk.configuration;

import com.belrinor.bluetoothmesh.adk.data_model.key.AppKey;
import com.belrinor.bluetoothmesh.adk.internal.util.Logger;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.LocalVendorSettings;

import java.util.HashSet;
import java.util.Set;

public class LocalVendorModel {

    private static final String TAG = LocalVendorModel.class.getSimpleName();

    private int indexOfElement;
    private int companyIdentifier;
    private int assignedModelIdentifier;

    private LocalVendorSettings localVendorSettings;
    /**
     * Starts empty rather than null and is never reassigned, so getBindedAppKeys returns this same
     * live set. Changes that callers make to it change this model.
     */
    private Set<AppKey> bindedAppKeys = new HashSet<>();

    public LocalVendorModel(int indexOfElement, int companyIdentifier, int assignedModelIdentifier){
        Logger.v(TAG, "LocalVendorModel: indexOfElement " + indexOfElement + " companyIdentifier " + companyIdentifier + " assignedModelIdentifier " + assignedModelIdentifier);
        this.indexOfElement = indexOfElement;
        this.companyIdentifier = companyIdentifier;
        this.assignedModelIdentifier = assignedModelIdentifier;
    }

    public LocalVendorModel(int companyIdentifier, int assignedModelIdentifier){
        this(0, companyIdentifier, assignedModelIdentifier);
    }

    public int getIndexOfElement() {
        return indexOfElement;
    }

    public int getCompanyIdentifier() {
        return companyIdentifier;
    }

    public int getAssignedModelIdentifier() {
        return assignedModelIdentifier;
    }

    public void setLocalVendorSettings(LocalVendorSettings localVendorSettings) {
        this.localVendorSettings = localVendorSettings;
    }

    /**
     * After this call, getLocalVendorSettings returns null until a new value is set.
     */
    public void removeLocalVendorSettings(){
        this.localVendorSettings = null;
    }

    public void addBindedAppKey(AppKey appKey){
        this.bindedAppKeys.add(appKey);
    }

    public void removeUnbindedAppKey(AppKey appKey){
        this.bindedAppKeys.remove(appKey);
    }

    public LocalVendorSettings getLocalVendorSettings() {
        return localVendorSettings;
    }

    public Set<AppKey> getBindedAppKeys() {
        return bindedAppKeys;
    }
}
