package com.belrinor.bluetoothmesh.adk.internal.data_model.dcd;

import com.belrinor.bluetoothmesh.adk.data_model.dcd.DeviceCompositionData;
import com.belrinor.bluetoothmesh.adk.internal.util.Utils;

/**
 * The 10-byte header of composition data page 0: company, product and version identifiers, the
 * replay protection list size and the feature bits, each two bytes.
 */
public class DeviceCompositionDataImpl implements DeviceCompositionData {

    private int cid;
    private int pid;
    private int vid;
    private int crpl;
    private int features;

    /**
     * data is the composition data as the node sent it; only its header is read.
     */
    public DeviceCompositionDataImpl(byte[] data) {
        cid = Utils.convertUint16ToInt(data, 0);
        pid = Utils.convertUint16ToInt(data, 2);
        vid = Utils.convertUint16ToInt(data, 4);
        crpl = Utils.convertUint16ToInt(data, 6);
        features = Utils.convertUint16ToInt(data, 8);
    }
}
