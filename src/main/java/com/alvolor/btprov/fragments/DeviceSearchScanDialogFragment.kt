package com.alvolor.btprov.fragments

// ignore scan response with RSSI smaller by the next
private const val MIN_RSSI_DIFFERENCE = 15

// after 3 RSSI packets we sort the probably rssi
private const val MIN_RSSI_VALUES_COUNT = 3

// after 10 RSSI packets we sort the most probably rssi
private const val MAX_RSSI_VALUES_COUNT = 10
