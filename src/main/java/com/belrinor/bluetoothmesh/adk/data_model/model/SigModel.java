package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Model defined by the Bluetooth SIG; getId returns its 16-bit model identifier.
 */
public interface SigModel extends Model {
}
