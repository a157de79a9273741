package com.belrinor.bluetoothmesh.adk.data_model;

/**
 * Security level of a node's provisioning: HIGH when the OOB setup gives strong authentication,
 * LOW otherwise.
 */
public enum Security {
    LOW,
    HIGH
}
