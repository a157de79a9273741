package com.belrinor.bluetoothmesh.adk.notification_control.settings;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;

/**
 * Handles vendor messages received by a local vendor model.
 */
public interface LocalVendorSettingsMessageHandler {

    /**
     * @param localVendorModel model that received the message
     * @param source address of source
     * @param destination address of destination
     * @param appKeyIndex index of the app key the message was encrypted with
     * @param data message payload
     * @param userData user data passed by the stack
     * @param userDataLength length of the user data
     */
    void message(LocalVendorModel localVendorModel, int source, int destination, int appKeyIndex, byte[] data, byte[] userData, int userDataLength);

}
