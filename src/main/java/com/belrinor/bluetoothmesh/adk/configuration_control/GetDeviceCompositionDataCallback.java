package com.belrinor.bluetoothmesh.adk.configuration_control;

import com.belrinor.bluetoothmesh.adk.ErrorType;
import com.belrinor.bluetoothmesh.adk.data_model.dcd.DeviceCompositionData;
import com.belrinor.bluetoothmesh.adk.data_model.element.Element;
import com.belrinor.bluetoothmesh.adk.data_model.node.Node;

/**
 * Result of reading a node's Device Composition Data, with the elements parsed from it.
 */
public interface GetDeviceCompositionDataCallback {

    void success(Node node, DeviceCompositionData deviceCompositionData, Element[] elements);
    void error(Node node, ErrorType errorType);

}
