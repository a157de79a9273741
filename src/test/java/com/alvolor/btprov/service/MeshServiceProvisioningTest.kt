/*
 * Drives the full setup of devices through the service using simulated mesh peers. The first test
 * adds a box-type device while its details screen is open and waits for status Ok. It then checks
 * the unicast address stored locally and at the box, reads the node's group membership, vendor
 * model binding, relay and retransmission settings through the mesh library, and follows the
 * screens to the success dialog. The second test checks that two repeaters are provisioned
 * strictly one after the other, with the stronger signal first.
 */
package com.alvolor.btprov.service

import android.content.Intent
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.latestDialog
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.message
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.BoxAppTestSupport.startMeshApp
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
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

@RunWith(RobolectricTestRunner::class)
class MeshServiceProvisioningTest {

    @Test
    fun newBoxIsProvisionedConfiguredRegisteredAndReported() = startMeshApp().use { host ->
        val mac = "C0:01:00:00:00:01"
        // The UUID bytes are 1 to 16 (index plus one).
        val peer = MeshDevicePeer(app, mac, "RT*BLE*8B*", ByteArray(16) { (it + 1).toByte() })
        val device = meshDevice(host.profile, mac, DEVICE_TYPE_ID_CONNECT_BOX_UART, "Box")
        // The test starts scanning itself; the wait below depends on the scanner finding the peer.
        host.service.startDeviceScanner()
        // The details screen is opened for this MAC so that its hand-over at the end can be
        // checked.
        val details = Robolectric.buildActivity(DeviceActivity::class.java,
            Intent(app, DeviceActivity::class.java).putExtra(VAR_MAC_ADDRESS, mac)).setup()

        waitUntil("the box is added", peer to -40) { device.status == DeviceStatus.Ok }
        assertTrue(peer.isProvisioned)
        // The device's nodeAddress is the unicast address the peer was given during provisioning.
        assertEquals(peer.unicastAddress(), device.nodeAddress)
        host.box.device(mac)!!.let {
            assertEquals("Box", it.name)
            // The box stores the address as four lowercase hex digits; for example, unicast
            // address 2 becomes "0002" and 26 becomes "001a".
            assertEquals("%04x".format(peer.unicastAddress()), it.unicastAddress)
        }

        // The node's configuration as the mesh stack keeps it: what the box type sets, not the stand-in's defaults.
        val lib = host.service.mMeshLib
        // nodeUUID is set once provisioning has finished, and the mesh library finds the node by
        // it.
        val node = lib.findNodeByUUID(device.nodeUUID!!)!!
        assertTrue(lib.nodesGroup in node.groups)
        // Exactly one vendor model on the first element must carry the library's company and model
        // identifiers, or single() throws.
        val vendorModel = node.elements[0].vendorModels.single {
            it.vendorCompanyIdentifier() == lib.vendorModel.companyIdentifier &&
                it.vendorAssignedModelIdentifier() == lib.vendorModel.assignedModelIdentifier
        }
        assertTrue(lib.nodesGroup in vendorModel.bindedGroups)
        // Each callback stores either the value read or the error type, so the map reaches two
        // entries either way and a failure shows up in the compare below rather than as a timeout.
        val read = mutableMapOf<String, Any>()
        ConfigurationControl(node).checkRelayStatus(object : CheckNodeBehaviourCallback {
            override fun success(node: Node, enabled: Boolean) { read["relay"] = enabled }
            override fun error(node: Node, errorType: ErrorType) { read["relay"] = errorType }
        })
        ConfigurationControl(node).checkRetransmissionConfigurationStatus(object : NodeRetransmissionConfigurationCallback {
            override fun success(node: Node, count: Int, steps: Int) { read["retransmission"] = listOf(count, steps) }
            override fun error(node: Node, errorType: ErrorType) { read["retransmission"] = errorType }
        })
        waitUntil("the node answers") { read.size == 2 }
        // The expected values are relay off and retransmission with count 5 and steps 5.
        assertEquals(mapOf("relay" to false, "retransmission" to listOf(5, 5)), read)

        // The details screen hands over to the overview, which opens the main screen with the success dialog.
        assertTrue(details.get().isFinishing)
        // nextStartedActivity takes the intent that was started after the details screen finished;
        // passing it to startMain runs it, so the success dialog appears.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        startMain(next)
        assertTrue(latestDialog.isShowing)
        assertEquals("Box has been added.", latestDialog.message)
    }

    @Test
    fun devicesAreProvisionedOneAtATimeNearestFirst() = startMeshApp().use { host ->
        val far = MeshDevicePeer(app, "C0:07:00:00:00:02", "RT*BLE*85*", ByteArray(16) { 0x72 })
        // The two UUIDs differ (all bytes 0x72 against all bytes 0x73), so the peers are distinct
        // nodes.
        val near = MeshDevicePeer(app, "C0:07:00:00:00:03", "RT*BLE*85*", ByteArray(16) { 0x73 })
        val events = mutableListOf<String>()
        // Only provisioning start and completion are recorded, in the order they arrive.
        host.service.addListener(object : DefaultMeshServiceListener() {
            override fun onDeviceProvisioningStarted(dev: Device) { events += "start ${dev.name}" }
            override fun onDeviceProvisioningCompleted(dev: Device) { events += "done ${dev.name}" }
        })
        meshDevice(host.profile, "C0:07:00:00:00:02", DEVICE_TYPE_ID_CONNECT_REPEATER, "far")
        meshDevice(host.profile, "C0:07:00:00:00:03", DEVICE_TYPE_ID_CONNECT_REPEATER, "near")
        host.service.startDeviceScanner()

        // far advertises at -60 and near at -42, so near has the stronger signal; four events
        // means both peers have started and completed.
        waitUntil("both are provisioned", far to -60, near to -42) { events.size == 4 }
        // Each start comes only after the previous completion, so the two provisionings did not
        // overlap.
        assertEquals(listOf("start near", "done near", "start far", "done far"), events)
        assertTrue(far.isProvisioned && near.isProvisioned)
    }
}
