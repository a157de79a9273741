package com.alvolor.btprov.service

import android.content.Intent
import android.widget.TextView
import com.alvolor.btprov.VAR_MAC_ADDRESS
import com.alvolor.btprov.activities.DeviceActivity
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.stubs.MeshDevicePeer
import com.belrinor.bluetoothmesh.adk.ErrorType
import com.belrinor.bluetoothmesh.adk.configuration_control.CheckNodeBehaviourCallback
import com.belrinor.bluetoothmesh.adk.configuration_control.ConfigurationControl
import com.belrinor.bluetoothmesh.adk.configuration_control.NodeRetransmissionConfigurationCallback
import com.belrinor.bluetoothmesh.adk.data_model.node.Node
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MeshServiceProvisioningTest {

    @Test
    fun newBoxIsProvisionedConfiguredRegisteredAndReported() = MeshTestHost().use { host ->
        val mac = "C0:01:00:00:00:01"
        val peer = MeshDevicePeer(host.app, mac, "RT*BLE*8B*", ByteArray(16) { (it + 1).toByte() })
        host.profile.createDevice(mac, DEVICE_TYPE_ID_CONNECT_BOX_UART, true, "Box").save()
        host.service.startDeviceScanner()
        val details = Robolectric.buildActivity(DeviceActivity::class.java,
            Intent(host.app, DeviceActivity::class.java).putExtra(VAR_MAC_ADDRESS, mac)).setup()

        val device = host.profile.findDeviceByMACAddress(mac)!!
        assertTrue("status ${device.status}", host.runUntil(peer to -40) { device.status == DeviceStatus.Ok })
        assertTrue(peer.isProvisioned)
        assertEquals(peer.unicastAddress(), device.nodeAddress)
        host.box.device(mac)!!.let {
            assertEquals("Box", it.name)
            assertEquals("%04x".format(peer.unicastAddress()), it.unicastAddress)
        }

        // The node's configuration as the mesh stack keeps it.
        val lib = host.service.mMeshLib
        val node = lib.findNodeByUUID(device.nodeUUID!!)!!
        assertTrue(lib.nodesGroup in node.groups)
        val vendorModel = node.elements[0].vendorModels.single {
            it.vendorCompanyIdentifier() == lib.vendorModel.companyIdentifier &&
                it.vendorAssignedModelIdentifier() == lib.vendorModel.assignedModelIdentifier
        }
        assertTrue(lib.nodesGroup in vendorModel.bindedGroups)
        val read = mutableMapOf<String, Any>()
        ConfigurationControl(node).checkProxyStatus(object : CheckNodeBehaviourCallback {
            override fun success(node: Node, enabled: Boolean) { read["proxy"] = enabled }
            override fun error(node: Node, errorType: ErrorType) { read["proxy"] = errorType }
        })
        ConfigurationControl(node).checkRetransmissionConfigurationStatus(object : NodeRetransmissionConfigurationCallback {
            override fun success(node: Node, count: Int, steps: Int) { read["retransmission"] = listOf(count, steps) }
            override fun error(node: Node, errorType: ErrorType) { read["retransmission"] = errorType }
        })
        host.runUntil { read.size == 2 }
        assertEquals(mapOf("proxy" to true, "retransmission" to listOf(5, 5)), read)

        // The details screen hands over to the overview, which opens the main screen with the success dialog.
        assertTrue(details.get().isFinishing)
        val next = shadowOf(host.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        host.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Box has been added.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun devicesAreProvisionedOneAtATimeNearestFirst() = MeshTestHost().use { host ->
        val far = MeshDevicePeer(host.app, "C0:07:00:00:00:02", "RT*BLE*85*", ByteArray(16) { 0x72 })
        val near = MeshDevicePeer(host.app, "C0:07:00:00:00:03", "RT*BLE*85*", ByteArray(16) { 0x73 })
        val events = mutableListOf<String>()
        host.service.addListener(object : DefaultMeshServiceListener() {
            override fun onDeviceProvisioningStarted(dev: Device) { events += "start ${dev.name}" }
            override fun onDeviceProvisioningCompleted(dev: Device) { events += "done ${dev.name}" }
        })
        host.profile.createDevice("C0:07:00:00:00:02", DEVICE_TYPE_ID_CONNECT_REPEATER, true, "far").save()
        host.profile.createDevice("C0:07:00:00:00:03", DEVICE_TYPE_ID_CONNECT_REPEATER, true, "near").save()
        host.service.startDeviceScanner()

        assertTrue(host.runUntil(far to -60, near to -42) { events.size == 4 })
        assertEquals(listOf("start near", "done near", "start far", "done far"), events)
        assertTrue(far.isProvisioned && near.isProvisioned)
    }
}
