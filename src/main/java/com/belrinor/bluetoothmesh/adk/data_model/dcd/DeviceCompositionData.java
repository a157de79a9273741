package com.belrinor.bluetoothmesh.adk.data_model.dcd;

/**
 * Device Composition Data read from a node.
 */
public interface DeviceCompositionData {
}
