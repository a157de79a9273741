package com.belrinor.bluetoothmesh.adk.data_model.model;

/**
 * Retransmission count and interval of a publication.
 */
public interface Retransmit {
}
