/*
 * Callback invoked with a device and the node that configuring it produced. It first switches the
 * service notification back to the device-discovery text, then logs the outcome. A null node means
 * configuration failed, and any other node means it completed.
 */
package com.alvolor.btprov.service

import com.alvolor.btprov.R
import com.belrinor.bluetoothmesh.adk.data_model.node.Node

import kotlin.jvm.internal.Ref

internal class ServiceLoopConfigurationCallback(private val dev: Device, private val service: MeshService, private val isProvisioningInProgress: Ref.BooleanRef, private val ctx: MeshService.ServiceLoopContext) : (Device, Node?) -> Unit {
        override fun invoke(device: Device, node: Node?) {
            val notifText = this.service.getString(R.string.notification_text_discovering_devices)
            this.service.updateNotification(notifText)

            when (node) {
                null -> {
                    // The log messages name the constructor's dev, not the device argument.
                    this.service.mLogger.severe("Configuration of ${this.dev.macAddress} failed")
                }

                else -> {
                    this.service.mLogger.info("Configuring of ${this.dev.macAddress} completed")
                }
            }
        }
    }
