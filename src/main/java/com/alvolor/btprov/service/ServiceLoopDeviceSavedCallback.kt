/*
 * Callback for one of several requests that share a counter. Each reply decrements the counter,
 * and the reply that brings it to zero or below tells the loop context that the device-info update
 * finished.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.service.internal.HTTPManager

import kotlin.jvm.internal.Ref

internal class ServiceLoopDeviceSavedCallback(private val device: Device, private val service: MeshService, private val profile: DeviceNetworkProfile, private val requestCount: Ref.IntRef, private val ctx: MeshService.ServiceLoopContext) : (HTTPManager.ErrorDescription?) -> Unit {

        override fun invoke(description: HTTPManager.ErrorDescription?) {
            // The counter drops before the outcome is checked, so a failed reply still counts
            // toward completion.
            this.requestCount.element--

            when (description) {
                null -> {
                    // Success
                    this.device.dirty = false
                    // Only a successful reply clears the dirty flag, so after a failure the device
                    // stays dirty.
                    this.device.save()
                }

                else -> { /* ignored */ }
            }

            // Last one completed?
            if (this.requestCount.element <= 0) {
                this.ctx.devicesInfoUpdateExecutionCondition.executionCompleted()
            }
        }
    }
