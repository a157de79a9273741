package com.belrinor.bluetoothmesh.adk.notification_control.settings;

import com.belrinor.bluetoothmesh.adk.data_model.model.VendorModel;

/**
 * This class can be used to handle vendor message
 */
public interface VendorSettingsCallback {

    /**
     * Asked for the publication message and flags to use for the given vendor model.
     */
    VendorPublicationSettings publicationSettings(VendorModel vendorModel);



    /**
     * Callback to handle vendor message received
     * @param vendorModel vendor model
     * @param opcode received opcode
     * @param src address of source
     * @param dst address of destination
     * @param data message payload
     * @param appKeyIdentifier app key identifier
     * @param ttl initial ttl
     */
    void handleMessage(VendorModel vendorModel, int opcode, int src, int dst, byte[] data, byte[] appKeyIdentifier, int ttl);


    /**
     * Message bytes and flags for a vendor model's publication.
     */
    interface VendorPublicationSettings{

        byte[] getMessage();
        int getFlags();
    }
}
