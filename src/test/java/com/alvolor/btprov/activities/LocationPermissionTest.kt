/*
 * Robolectric tests of how MainActivity handles location permissions. On Android 10 it requests
 * background and fine location before scanning, and it scans without asking once background
 * location is granted. A denied background location finishes and restarts the activity the first
 * time, and the second time tries to clear the app's data. Before each test the mesh service runs
 * with the adapter on, and the BLE scan callbacks registered with the shadow scanner show whether
 * scanning started.
 */
package com.alvolor.btprov.activities

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.BoxAppTestSupport.startService
import com.alvolor.btprov.denyLocationPermissionCount
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LocationPermissionTest {

    /**
     * This is the order the activity requests them in, as assertArrayEquals checks. The result
     * arrays below follow it, with background location at index 0 and fine location at index 1.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    @Before
    fun start() {
        startService(adapterOn = true)
    }

    /**
     * The number of callbacks is the number of BLE scans the activity has started.
     */
    private fun scanCallbacks() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks

    /** Starts MainActivity as on Android 10 (the only version with the background-location request). */
    private fun startOnAndroid10(): MainActivity {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so it is set by reflection. Restoring it in finally
        // means the faked level never outlives the activity start, even if setup throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            return startMain().get()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun android10AsksForBackgroundLocationBeforeScanning() {
        // On Android 10 the request carries ANDROID_Q_PERMISSION_REQUEST, and no scan is
        // registered while the answer is pending.
        val request = shadowOf(startOnAndroid10()).lastRequestedPermission
        assertEquals(ANDROID_Q_PERMISSION_REQUEST, request.requestCode)
        assertArrayEquals(permissions, request.requestedPermissions)
        assertTrue(scanCallbacks().isEmpty())
    }

    @Test
    fun android10WithBackgroundLocationGrantedScansWithoutAsking() {
        // With background location already granted, no request is made and exactly one scan
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        assertNull(shadowOf(startOnAndroid10()).lastRequestedPermission)
        assertEquals(1, scanCallbacks().size)
    }

    @Test
    fun firstDenialRestartsAndSecondClearsAppData() {
        // At the default SDK level no request is made and scanning starts at once, so the results
        // below are delivered by hand.
        val activity = startMain().get()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(1, scanCallbacks().size)

        // Background location granted, fine location denied: no denial counted.
        activity.onRequestPermissionsResult(ANDROID_Q_PERMISSION_REQUEST, permissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(0, activity.denyLocationPermissionCount())
        // Even when nothing is counted, the activity starts its own intent again.
        assertTrue(activity.intent.filterEquals(shadowOf(activity).nextStartedActivity))
        // A cancelled request delivers no results: nothing is counted.
        activity.onRequestPermissionsResult(ANDROID_Q_PERMISSION_REQUEST, arrayOf(), intArrayOf())
        assertEquals(0, activity.denyLocationPermissionCount())
        assertTrue(activity.intent.filterEquals(shadowOf(activity).nextStartedActivity))

        // Background location denied with fine location granted is the combination that counts as
        // a denial.
        val denied = intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED)
        // A fresh activity takes each denial, yet the count carries over from one instance to the
        // next: the first sees 1 and the second sees 2.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var errors = stderrOf { first.onRequestPermissionsResult(ANDROID_Q_PERMISSION_REQUEST, permissions, denied) }
        assertEquals(1, first.denyLocationPermissionCount())
        assertTrue(first.isFinishing)
        assertTrue(first.intent.filterEquals(shadowOf(first).nextStartedActivity))
        // On the first denial the activity only finishes and restarts, and it never tries to run
        // pm.
        assertFalse(errors.contains("\"pm\""))

        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        errors = stderrOf { second.onRequestPermissionsResult(ANDROID_Q_PERMISSION_REQUEST, permissions, denied) }
        assertEquals(2, second.denyLocationPermissionCount())
        // On the second denial the activity neither finishes nor restarts, and the attempt to
        // clear the data shows only on stderr.
        assertFalse(second.isFinishing)
        assertNull(shadowOf(second).nextStartedActivity)
        // "pm clear <package>" is what clears the app data; this machine has no pm, so its start fails.
        assertTrue(errors, errors.contains("Cannot run program \"pm\""))
    }

    /**
     * Swaps System.err for an in-memory stream while block runs, restores it in finally even if
     * block throws, and returns what was printed. Autoflush makes each println reach the buffer at
     * once.
     */
    private fun stderrOf(block: () -> Unit): String {
        val err = System.err
        val captured = ByteArrayOutputStream()
        System.setErr(PrintStream(captured, true))
        try {
            block()
        } finally {
            System.setErr(err)
        }
        return captured.toString()
    }
}
