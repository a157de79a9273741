/*
 * Checked exception with no message or cause; its type alone signals.
 */
package com.belrinor.bluetoothmesh.adk.data_model.network;

public class SubnetMaxExceededException extends Exception {
}
