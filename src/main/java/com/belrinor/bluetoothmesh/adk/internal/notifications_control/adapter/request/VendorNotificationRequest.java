/*
 * Carries a vendor model and its optional registration data between jobs, or local configuration,
 * and VendorNotificationControlAdapter. Job constructors set only the remote vendorModel, and the
 * LocalVendorModel constructors set only localVendorModel. The adapter uses that split to choose
 * which model to resolve and which handler receives incoming messages.
 */
package com.belrinor.bluetoothmesh.adk.internal.notifications_control.adapter.request;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;
import com.belrinor.bluetoothmesh.adk.internal.data_model.model.VendorModelImpl;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorIsRegisteredJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorPublicationSettingsGetJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorRegisterSettingsJob;
import com.belrinor.bluetoothmesh.adk.internal.notifications_control.jobs.VendorUnregisterSettingsJob;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.LocalVendorSettings;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.LocalVendorSettingsMessageHandler;
import com.belrinor.bluetoothmesh.adk.notification_control.settings.VendorSettingsCallback;

import java.util.Arrays;
import java.util.Objects;

public class VendorNotificationRequest {

    private VendorModelImpl vendorModel;
    private byte[] opCodes;
    private VendorSettingsCallback vendorCallback;
    private LocalVendorModel localVendorModel;
    private LocalVendorSettingsMessageHandler localVendorSettingsMessageHandler;

    public VendorNotificationRequest(VendorIsRegisteredJob job) {
        vendorModel = job.getModel();
    }

    public VendorNotificationRequest(VendorPublicationSettingsGetJob job) {
        vendorModel = job.getModel();
    }

    /**
     * Only registration requests carry opcodes and a remote callback; the other job types leave
     * both null.
     */
    public VendorNotificationRequest(VendorRegisterSettingsJob job) {
        vendorModel = job.getModel();
        opCodes = job.getSettings().getOpCodes();
        vendorCallback = job.getSettings().getVendorCallback();
    }

    public VendorNotificationRequest(VendorUnregisterSettingsJob job) {
        vendorModel = job.getModel();
    }

    public VendorNotificationRequest(LocalVendorModel localVendorModel) {
        this.localVendorModel = localVendorModel;
    }

    /**
     * Fills the opcodes and the local message handler but no remote callback, so the adapter never
     * asks local registrations for publish content.
     */
    public VendorNotificationRequest(LocalVendorModel localVendorModel, LocalVendorSettings localVendorSettings) {
        this(localVendorModel);
        opCodes = localVendorSettings.getOpCodes();
        localVendorSettingsMessageHandler = localVendorSettings.getLocalVendorSettingsMessageHandler();
    }

    // region Getters ------------------------------------

    public VendorModelImpl getVendorModel() {
        return vendorModel;
    }

    public byte[] getOpCodes() {
        return opCodes;
    }

    public VendorSettingsCallback getVendorCallback() {
        return vendorCallback;
    }

    public LocalVendorSettingsMessageHandler getLocalVendorSettingsMessageHandler() {
        return localVendorSettingsMessageHandler;
    }

    public LocalVendorModel getLocalVendorModel() {
        return localVendorModel;
    }

    // endregion Getters ------------------------------------

    // region equals hashCode --------------------------------------------

    @Override
    public boolean equals(Object o) {
        // Compares opcodes by content instead of by array reference, so two requests with
        // separately built but equal opcode arrays are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VendorNotificationRequest that = (VendorNotificationRequest) o;
        return Objects.equals(vendorModel, that.vendorModel) &&
                Arrays.equals(opCodes, that.opCodes) &&
                Objects.equals(vendorCallback, that.vendorCallback) &&
                Objects.equals(localVendorModel, that.localVendorModel) &&
                Objects.equals(localVendorSettingsMessageHandler, that.localVendorSettingsMessageHandler);
    }

    @Override
    public int hashCode() {
        // Mixes in the opcode array's content hash to stay consistent with equals. A plain
        // Objects.hash over the array would hash its reference instead.
        int result = Objects.hash(vendorModel, vendorCallback, localVendorModel, localVendorSettingsMessageHandler);
        result = 31 * result + Arrays.hashCode(opCodes);
        return result;
    }

    // endregion equals hashCode --------------------------------------------
}
