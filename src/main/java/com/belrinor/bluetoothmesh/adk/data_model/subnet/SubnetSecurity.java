package com.belrinor.bluetoothmesh.adk.data_model.subnet;

/**
 * Security state of a subnet.
 */
public interface SubnetSecurity {
}
