package com.alvolor.btprov.service

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import androidx.preference.PreferenceManager
import com.alvolor.btprov.APP_FIRST_START_KEY
import com.alvolor.btprov.stubs.AndroidHost
import com.alvolor.btprov.stubs.BoxServer
import com.alvolor.btprov.stubs.MeshDevicePeer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the tests of adding and provisioning devices share: a box, an active profile pointing at it,
 * the adapter on, the mesh service started as Android starts it, and a way to let the main looper,
 * the library's executor and the HTTP calls run until something happens.
 */
class MeshTestHost : AutoCloseable {
    val box = BoxServer(null, null).apply { start(0, 0) }
    val app = RuntimeEnvironment.getApplication()!!
    val profile: DeviceNetworkProfile
    val service: MeshService

    init {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(APP_FIRST_START_KEY, false).commit()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        profile = ProfileManager.getInstance().createProfile("Box", box.httpAddress()).apply {
            status = DeviceNetworkProfile.Status.Active
            save()
        }
        service = AndroidHost.startMeshService()
        idle()
    }

    /** Runs what is due on the main looper, letting the fake clock move by [millis]. */
    fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * Alternates short real sleeps with idling (100 ms of looper time each, so the service loop and
     * the scanner's cache check run), every peer advertising at its RSSI, until [done] or 10 s have
     * passed.
     */
    fun runUntil(vararg peers: Pair<MeshDevicePeer, Int>, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + 10_000_000_000L
        while (System.nanoTime() < end) {
            peers.forEach { (peer, rssi) -> peer.advertise(rssi) }
            idle(100)
            if (done()) return true
            Thread.sleep(5)
        }
        return done()
    }

    override fun close() {
        service.onDestroy()
        runCatching { box.stop() }
        idle()
    }
}
