/*
 * Checked exception with no message or cause, identified only by type.
 */
package com.belrinor.bluetoothmesh.adk.data_model.subnet;

public class GroupMaxExceededException extends Exception {
}
