package com.belrinor.bluetoothmesh.adk.notification_control;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.VendorNotificationControlAdapter;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request.VendorNotificationRequest;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.LocalVendorSettings;
import com.belrinor.bluetoothmesh.adk_low.ApiException;

/**
 * Registers and removes notification settings for a local vendor model, keeping the model's stored
 * settings in step with the management API.
 */
public class LocalVendorRegistrator {

    private LocalVendorModel localVendorModel;

    /**
     * Leaves the model null; setLocalVendorModel must be called before any other method.
     */
    LocalVendorRegistrator(){ }

    /**
     * Get instance of VendorNotificationControlAdapter
     * @return instance of VendorNotificationControlAdapter
     */
    public VendorNotificationControlAdapter getAdapter() {
        // Fetched on each call rather than cached in a field.
        return VendorNotificationControlAdapter.getInstance();
    }

    void setLocalVendorModel(LocalVendorModel localVendorModel) {
        this.localVendorModel = localVendorModel;
    }

    /**
     * Creates LocalVendorRegistrator object for local vendor model
     * @param localVendorModel the local vendor model
     */
    public LocalVendorRegistrator(LocalVendorModel localVendorModel) {
        this.localVendorModel = localVendorModel;
    }

    /**
     * Checks whether handlers for local vendor model are registered
     * @return true if handlers for local vendor model are registered, false otherwise
     * @throws ApiException when management api throws exception
     */
    public boolean isRegistered() throws ApiException {
        VendorNotificationRequest request = new VendorNotificationRequest(localVendorModel);
        return getAdapter().isRegistered(request).areHandlersRegistered();
    }

    /**
     * Registers settings for local vendor model
     * @param settings settings for vendor model
     * @throws ApiException  when management api throws exception
     */
    public void registerSettings(LocalVendorSettings settings) throws ApiException {
        VendorNotificationRequest request = new VendorNotificationRequest(localVendorModel, settings);
        getAdapter().registerSettings(request);
        // Stored only after the adapter call returns; an ApiException leaves the model's settings
        // unchanged.
        localVendorModel.setLocalVendorSettings(settings);
    }

    /**
     * Unregisters settings for local vendor model
     * @throws ApiException when management api throws exception
     */
    public void unregister() throws ApiException {
        VendorNotificationRequest request = new VendorNotificationRequest(localVendorModel);
        getAdapter().unregisterSettings(request);
        // Removed locally only once unregistration has returned without an exception.
        localVendorModel.removeLocalVendorSettings();
    }

}
