/*
 * Robolectric tests of what starting the mesh service with the Bluetooth adapter on sets up: the
 * mesh library's default network, its subnet group and the vendor model with its identifiers,
 * registered locally. They also check whether MainActivity hands over to onboarding on the first
 * start or stays open on a later start.
 */
package com.alvolor.btprov

import android.bluetooth.BluetoothAdapter
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.activities.OnboardingActivity
import com.alvolor.btprov.service.ProfileManager
import com.alvolor.btprov.service.internal.BluetoothMeshLibrary
import com.alvolor.btprov.stubs.AndroidHost
import com.belrinor.bluetoothmesh.adk.notification_control.LocalVendorRegistrator
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeshApplicationTest {

    /**
     * Each test begins with the adapter switched on and the mesh service started, before any
     * activity exists.
     */
    @Before
    fun startService() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        AndroidHost.startMeshService()
    }

    @Test
    fun firstStartInitialisesLibrariesAndOpensOnboarding() {
        assertTrue(app is MeshApplication)
        // Joda-Time's forID throws on a zone it cannot resolve, so this checks that zone data is
        // available after startup.
        assertEquals("Europe/Vienna", DateTimeZone.forID("Europe/Vienna").id)
        assertNull(ProfileManager.getInstance().activeProfile)

        val mesh = BluetoothMeshLibrary.instance
        assertEquals("DefaultNetwork", mesh.network.name)
        assertEquals(listOf("DefaultGroup"), mesh.subnet.groups.map { it.name })
        assertEquals(0x1111, mesh.vendorModel.companyIdentifier)
        assertEquals(0x5000, mesh.vendorModel.assignedModelIdentifier)
        assertTrue(LocalVendorRegistrator(mesh.vendorModel).isRegistered)

        // With the first-start flag left as it is, MainActivity finishes at once and starts
        // OnboardingActivity in its place.
        val main = startMain().get()
        assertTrue(main.isFinishing)
        assertEquals(OnboardingActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterStartKeepsMainActivity() {
        // Clearing the first-start flag before the activity is built is what keeps MainActivity
        // open and stops it starting anything.
        app.setFirstAppStart(false)
        val main = startMain().get()
        assertFalse(main.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
