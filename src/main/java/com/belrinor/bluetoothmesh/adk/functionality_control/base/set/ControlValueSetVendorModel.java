package com.belrinor.bluetoothmesh.adk.functionality_control.base.set;

import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel;

/**
 * Message sent from a local vendor model.
 */
public interface ControlValueSetVendorModel {

    /**
     * Sending options of the message.
     */
    enum FLAGS {
        /** Ask the receiver for a reply. */
        REPLY
    }

    LocalVendorModel getLocalVendorModel();

    FLAGS getFlags();

    /**
     * Message payload, opcode included.
     */
    byte[] getData();
}
