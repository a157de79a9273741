package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Publication address of a model: a plain mesh address or a virtual address.
 */
public interface Address {
}
