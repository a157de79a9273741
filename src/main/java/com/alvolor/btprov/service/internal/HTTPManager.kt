package com.alvolor.btprov.service.internal

private const val API_VERSION = "v1"
private const val PROVISIONING_CONFIGURATION_FINISHED = "PROVISIONING_CONFIGURATION_FINISHED"
/**
 * The unit is seconds, not milliseconds.
 */
private const val OPERATION_TIMEOUT_SECONDS = 5
