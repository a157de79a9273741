package com.alvolor.btprov.fragments

/**
 * DNS-SD service instance name and type. The type uses the _service._proto. form.
 */
private const val DEVICE_NETWORK_ENDPOINT_DNS_SD_SERVICE_NAME = "rtConnectBox"
private const val DEVICE_NETWORK_ENDPOINT_DNS_SD_SERVICE_TYPE = "_https._tcp."
