/*
 * Holds the state shared by the operations in one chain: the handler that sequences steps, the
 * device records and the mesh network objects. The node and proxy connection are mutable, so steps
 * can replace or clear them, as the factory reset does with the node.
 */
package com.alvolor.btprov.service.internal.mesh_operation

import android.os.Handler
import com.alvolor.btprov.service.BluetoothConnectableDevice
import com.alvolor.btprov.service.Device
import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel
import com.belrinor.bluetoothmesh.adk.connectable_device.ProxyConnection
import com.belrinor.bluetoothmesh.adk.data_model.group.Group
import com.belrinor.bluetoothmesh.adk.data_model.network.Network
import com.belrinor.bluetoothmesh.adk.data_model.node.Node
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet

data class OperationContext(
    val handler: Handler,
    val device: Device,
    val connectableDevice: BluetoothConnectableDevice,
    val network: Network,
    val subnet: Subnet,
    val group: Group,
    val vendorModel: LocalVendorModel,
    var node: Node? = null,
    var connection: ProxyConnection? = null
)
