/*
 * Checks the service's device scanner. Connectable devices are cached one entry per MAC, each
 * advertisement is reported to listeners with its RSSI, an advertisement without service UUIDs is
 * ignored, and a device not heard for three seconds is dropped and reported with a null RSSI. The
 * second test shows that a provisioned device reset by hand, which advertises as unprovisioned
 * again, is removed from the mesh library, the box and the profile.
 */
package com.alvolor.btprov.service.internal

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.SystemClock
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.meshDevice
import com.alvolor.btprov.BoxAppTestSupport.startMeshApp
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.service.BluetoothConnectableDevice
import com.alvolor.btprov.service.DEVICE_TYPE_ID_CONNECT_REPEATER
import com.alvolor.btprov.service.DefaultMeshServiceListener
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.stubs.MeshDevicePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceScannerTest {

    @Test
    fun cacheKeepsOneEntryPerDeviceAndReportsItLostAfterThreeSeconds() = startMeshApp().use { host ->
        val signals = mutableListOf<Pair<BluetoothConnectableDevice, Int?>>()
        host.service.addListener(object : DefaultMeshServiceListener() {
            override fun onConnectableDeviceSignal(connectableDevice: BluetoothConnectableDevice, rssi: Int?) {
                signals += connectableDevice to rssi
            }
        })
        host.service.startDeviceScanner()
        // Idling after starting the scanner registers its scan callback before results are
        // injected below.
        idle()
        val mac = "C0:14:00:00:00:01"
        val peer = MeshDevicePeer(app, mac, "RT*BLE*85*", ByteArray(16) { 0x14 })

        // An advertisement without service UUIDs is no mesh device.
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        val named = ScanRecord.parseFromBytes(byteArrayOf(4, 0x09, 'R'.code.toByte(), 'T'.code.toByte(), '1'.code.toByte()))
        val other = ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:14:00:00:00:02"), named, -40,
            SystemClock.elapsedRealtimeNanos())
        // The result is fed straight to every scan callback registered on the scanner, without
        // going through a peer.
        shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, other) }
        peer.advertise(-50)
        idle(1000)
        // The two advertisements are a second apart; each is reported with its own RSSI.
        peer.advertise(-45)
        idle(1000)

        val cached = host.service.mDeviceScanner.findCachedConnectableDevice(mac)
        assertNotNull(cached)
        // Both signals carry the same cached object, so the cache reused its one entry for the
        // MAC.
        assertEquals(listOf(cached to -50, cached to -45), signals)
        assertNull(host.service.mDeviceScanner.findCachedConnectableDevice("C0:14:00:00:00:02"))

        // Three seconds (of wall-clock time) after its last advertisement the device is dropped and
        // reported gone; the cache is checked every second.
        Thread.sleep(2000)
        idle(1000)
        assertEquals(2, signals.size)
        // A further 1.2 s brings the time since the last advertisement past three seconds, so the
        // next once-a-second check reports the device lost.
        Thread.sleep(1200)
        idle(1000)
        assertEquals(listOf(cached to -50, cached to -45, cached to null), signals)
        assertNull(host.service.mDeviceScanner.findCachedConnectableDevice(mac))
    }

    @Test
    fun addedDeviceSeenUnprovisionedAgainIsDroppedAndRemoved() = startMeshApp().use { host ->
        val mac = "C0:14:00:00:00:03"
        val peer = MeshDevicePeer(app, mac, "RT*BLE*85*", ByteArray(16) { (0x40 + it).toByte() })
        val device = meshDevice(host.profile, mac, DEVICE_TYPE_ID_CONNECT_REPEATER, "Hall")
        host.service.startDeviceScanner()
        waitUntil("the device is set up", peer to -40) { device.status == DeviceStatus.Ok }
        val lib = host.service.mMeshLib
        val uuid = device.nodeUUID!!
        assertNotNull(lib.findNodeByUUID(uuid))

        // Reset by hand, the device advertises as unprovisioned again: its node is forgotten, the
        // box told and the device removed.
        peer.reset()
        waitUntil("the device is removed", peer to -40) { host.profile.findDeviceByMACAddress(mac) == null }
        assertNull(lib.findNodeByUUID(uuid))
        // The box keeps a record of the device and marks it deleted.
        assertTrue(host.box.device(mac)!!.deleted)
    }
}
