/*
 * Tests the settings page: box profiles found through DNS-SD, the RSSI threshold field and the
 * developer mode checkbox. Each test instance starts a stub box, and
 * `ShadowBoxNsdManager.announce` controls which HTTPS port is announced. The first test walks one
 * discovered profile through activation, renaming and deletion using the list's context menu, and
 * idles before each row is read. The other tests check that threshold input is clamped as it is
 * typed, that the developer mode flag depends on the system's development setting, and that an
 * announced box whose address already belongs to a profile is not added again.
 */
package com.alvolor.btprov.fragments

import android.content.DialogInterface
import android.provider.Settings
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.click
import com.alvolor.btprov.BoxAppTestSupport.clickContextMenuEntry
import com.alvolor.btprov.BoxAppTestSupport.contextMenu
import com.alvolor.btprov.BoxAppTestSupport.editTexts
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.latestDialog
import com.alvolor.btprov.BoxAppTestSupport.row
import com.alvolor.btprov.BoxAppTestSupport.startApp
import com.alvolor.btprov.BoxAppTestSupport.startBox
import com.alvolor.btprov.BoxAppTestSupport.waitUntil
import com.alvolor.btprov.ENABLE_DEVELOPER_MODE_PREFERENCE_KEY
import com.alvolor.btprov.R
import com.alvolor.btprov.isDeveloperModeEnabled
import com.alvolor.btprov.RSSI_THRESHOLD_PREFERENCE_KEY
import com.alvolor.btprov.activities.NAVIGATION_PAGE_SETTINGS
import com.alvolor.btprov.service.DeviceNetworkProfile.Status
import com.alvolor.btprov.service.ProfileManager
import com.alvolor.btprov.stubs.ShadowBoxNsdManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * JUnit creates one instance per test, so each test has its own box.
     */
    private val box = startBox()

    @After
    fun withdraw() = ShadowBoxNsdManager.announce(0)

    @Test
    fun boxFoundByDnsSdIsActivatedOverHttpsEditedAndDeleted() {
        // Announces the box's HTTPS port so that the app's service discovery can find it.
        ShadowBoxNsdManager.announce(box.httpsPort())
        startApp(box, NAVIGATION_PAGE_SETTINGS).use { running ->
            val list = running.activity!!.get().findViewById<RecyclerView>(R.id.rvProfiles)
            // The profile takes the announced service name and the box's HTTPS address.
            waitUntil("the announced box is a profile") { ProfileManager.getInstance().profiles.isNotEmpty() }
            val profile = ProfileManager.getInstance().profiles.single()
            assertEquals(ShadowBoxNsdManager.SERVICE_NAME, profile.name)
            assertEquals(box.httpsAddress(), profile.address)
            // Gives the list time to rebind before the row is read.
            idle(1000)
            assertEquals("Inactive", row(list, box.httpsAddress()).findViewById<TextView>(R.id.tvIsActive).text)

            clickContextMenuEntry(list, box.httpsAddress(), "Activate")
            // The service loop checks the box over TLS (bundled CA), then activates the profile.
            waitUntil("the profile is active") { profile.status == Status.Active }
            idle(1000)
            assertEquals("Active", row(list, box.httpsAddress()).findViewById<TextView>(R.id.tvIsActive).text)
            // Once the profile is active, its context menu offers only Edit and Delete.
            assertEquals(listOf("Edit", "Delete"), contextMenu(list, box.httpsAddress()))

            clickContextMenuEntry(list, box.httpsAddress(), "Edit")
            // The first EditText in the dialog is the profile name.
            val name = editTexts(latestDialog.window!!.decorView)[0]
            name.setText("  Office box ")
            latestDialog.click(DialogInterface.BUTTON_POSITIVE)
            idle(10)
            // Leading and trailing spaces are trimmed: "  Office box " becomes "Office box".
            assertEquals("Office box", profile.name)
            // The new name is saved in the default preferences under "profiles".
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("profiles", "")!!.contains("Office box"))
            assertEquals("Office box", row(list, box.httpsAddress()).findViewById<TextView>(R.id.tvProfileName).text)

            // The row is now found by its new name, not by the address.
            clickContextMenuEntry(list, "Office box", "Delete")
            waitUntil("the profile is deleted") { ProfileManager.getInstance().profiles.isEmpty() }
            idle(1000)
            // After deletion the adapter has no rows left.
            assertEquals(0, list.adapter!!.itemCount)
        }
    }

    @Test
    fun rssiThresholdIsKeptInItsRangeAndDeveloperModeIsStored() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Written before the page opens, so the field starts with -47.
        prefs.edit().putInt(RSSI_THRESHOLD_PREFERENCE_KEY, -47).apply()
        startApp(box, NAVIGATION_PAGE_SETTINGS).use { running ->
            val activity = running.activity!!.get()
            val rssi = activity.findViewById<EditText>(R.id.rssi_threshold)
            assertEquals("-47", rssi.text.toString())
            // Each typed value is clamped to -50..-40 as soon as it is set: -70 is stored as -50,
            // -45 stays, and -30 becomes -40. "-" also gives -40, which is both the upper bound
            // and the value left by the step before.
            for ((typed, stored) in listOf("-70" to -50, "-45" to -45, "-30" to -40, "-" to -40)) {
                rssi.setText(typed)
                assertEquals("typed $typed", stored, prefs.getInt(RSSI_THRESHOLD_PREFERENCE_KEY, 0))
            }

            val developerMode = activity.findViewById<CheckBox>(R.id.enable_developer_mode)
            assertFalse(developerMode.isChecked)
            developerMode.performClick()
            // Checking the box stores the preference straight away.
            assertTrue(prefs.getBoolean(ENABLE_DEVELOPER_MODE_PREFERENCE_KEY, false))
            // The app's developer mode needs the system's developer options as well.
            assertFalse(isDeveloperModeEnabled(activity))
            Settings.Global.putInt(activity.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
            assertTrue(isDeveloperModeEnabled(activity))
            // Unchecking the box turns the app's developer mode off again, even with the system
            // setting on.
            developerMode.performClick()
            assertFalse(isDeveloperModeEnabled(activity))
        }
    }

    @Test
    fun announcedBoxWithTheAddressOfAProfileIsNotAddedAgain() {
        // A profile with the box's address exists before the announcement.
        ProfileManager.getInstance().createProfile("Office", box.httpsAddress())
        ShadowBoxNsdManager.announce(box.httpsPort())
        startApp(box, NAVIGATION_PAGE_SETTINGS).use {
            // The first test sees the announced box as a profile after a single idle step.
            idle(2000)
            // The announced service is not added as a second profile; only "Office" remains.
            assertEquals(listOf("Office"), ProfileManager.getInstance().profiles.map { it.name })
        }
    }
}
