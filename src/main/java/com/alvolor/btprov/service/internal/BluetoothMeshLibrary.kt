/*
 * Gives the process one shared handle on the mesh library, created once through the companion's
 * init. Construction initializes the library with one local vendor model and a node limit, then
 * registers vendor settings. It also makes sure a first network, its primary subnet and at least
 * one group exist, creating defaults when any is missing. After that, the network, subnet, nodes
 * and nodesGroup properties look up the first of each from the library every time they are read.
 * findNode first asks the library's helper and falls back to matching the device UUID.
 */
package com.alvolor.btprov.service.internal

import android.content.Context
import com.alvolor.btprov.service.BluetoothConnectableDevice
import com.belrinor.bluetoothmesh.adk.BluetoothMesh
import com.belrinor.bluetoothmesh.adk.configuration.BluetoothMeshConfiguration
import com.belrinor.bluetoothmesh.adk.configuration.BluetoothMeshConfigurationLimits
import com.belrinor.bluetoothmesh.adk.configuration.LocalVendorModel
import com.belrinor.bluetoothmesh.adk.data_model.group.Group
import com.belrinor.bluetoothmesh.adk.data_model.network.Network
import com.belrinor.bluetoothmesh.adk.data_model.node.Node
import com.belrinor.bluetoothmesh.adk.data_model.subnet.Subnet
import com.belrinor.bluetoothmesh.adk.notification_control.LocalVendorRegistrator
import com.belrinor.bluetoothmesh.adk.notification_control.settings.LocalVendorSettings

class BluetoothMeshLibrary private constructor(context: Context) {

    private val mVendorSettings: LocalVendorSettings

    private val mMesh: BluetoothMesh

    val vendorModel: LocalVendorModel

    /**
     * Read fresh on each access; the constructor makes sure element 0 exists.
     */
    val network: Network
        get() = mMesh.getNetworks().elementAt(0)

    val subnet: Subnet
        get() = network.primarySubnet!!

    val nodes: Set<Node>
        get() = subnet.nodes!!

    /**
     * Always the first group; the constructor guarantees at least one exists.
     */
    val nodesGroup: Group
        get() = subnet.groups!!.elementAt(0)

    /**
     * Read from the library's configuration limits on each access.
     */
    val replaySize: Int
        get() {

            val config = mMesh.getBluetoothMeshConfiguration()
            val confLimits = config.getLimits()
            return confLimits.rplSize
        }

    init {

        // The callback ignores all seven of its arguments.
        mVendorSettings = LocalVendorSettings(byteArrayOf(0x02.toByte(), 0x03.toByte())) { _, _, _, _, _, _, _ -> }
        vendorModel = LocalVendorModel(0x1111, 0x5000)

        val limits = BluetoothMeshConfigurationLimits()
        // Allows up to 1024 nodes.
        limits.setNodes(1024)

        // Initialization must come before the vendor registration and before getInstance below.
        BluetoothMesh.initialize(context, BluetoothMeshConfiguration(listOf(vendorModel), limits))
        LocalVendorRegistrator(vendorModel).registerSettings(mVendorSettings)

        mMesh = BluetoothMesh.getInstance()

        // An existing first network is reused; one is created only when the library has none.
        var network = mMesh.networks.elementAtOrNull(0)

        if (network == null) {
            network = mMesh.createNetwork("DefaultNetwork")
        }

        var subnet = network!!.primarySubnet

        if (subnet == null) {
            subnet = network.createSubnet("DefaultSubnet")
        }

        // The nodesGroup getter depends on this group existing.
        if (subnet!!.groups.isEmpty()) {
            subnet.createGroup("DefaultGroup", null, null)!!
        }
    }

    fun findNode(connectableDevice: BluetoothConnectableDevice): Node? {

        val connectableDeviceHelper = mMesh.getConnectableDeviceHelper()

        var node = connectableDeviceHelper.findNode(connectableDevice)
        if (node == null) {
            // Fall back to matching the device UUID against the known nodes
            for (n in subnet!!.nodes!!) {
                // contentEquals compares the bytes rather than the array references.
                if (n.uuid!!.contentEquals(connectableDevice.getUUID())) {
                    node = n
                    break
                }
            }
        }

        return node
    }

    fun findNodeByUUID(uuid: ByteArray): Node? {

        // Linear scan that returns the first node whose UUID bytes match, or null.
        for (n in nodes) {
            if (n.uuid!!.contentEquals(uuid)) {
                return n
            }
        }

        return null
    }

    companion object {

        /**
         * Reading this before init has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: BluetoothMeshLibrary
            private set

        fun init(context: Context) {

            // Later calls do nothing, so any context they pass is ignored.
            if (::instance.isInitialized) {
                return
            }

            instance = BluetoothMeshLibrary(context)
        }
    }
}
