package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Publication and subscription settings stored for a model.
 */
public interface ModelSettings {
}
