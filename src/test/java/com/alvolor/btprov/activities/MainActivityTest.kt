package com.alvolor.btprov.activities

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.alvolor.btprov.R
import com.alvolor.btprov.fragments.DevicesFragment
import com.alvolor.btprov.fragments.SettingsFragment
import com.alvolor.btprov.fragments.WelcomePageFragment
import com.alvolor.btprov.setFirstAppStart
import com.alvolor.btprov.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun startService() {
        RuntimeEnvironment.getApplication().setFirstAppStart(false)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        AndroidHost.startMeshService()
    }

    private fun start(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun assertPage(activity: MainActivity, fragment: Class<*>, title: Int) {
        assertEquals(fragment, activity.supportFragmentManager.findFragmentById(R.id.placeholder)!!.javaClass)
        assertEquals(activity.getString(title), activity.findViewById<TextView>(R.id.page_title).text.toString())
    }

    @Test
    fun buttonsSwitchPageAndTitle() {
        val activity = start().get()
        // Without an active box profile the add-device page is the welcome page.
        assertPage(activity, WelcomePageFragment::class.java, R.string.navigation_add_device)

        activity.findViewById<TextView>(R.id.navigation_button_devices_overview).performClick()
        idle()
        assertPage(activity, DevicesFragment::class.java, R.string.navigation_devices_overview)

        activity.findViewById<TextView>(R.id.navigation_button_settings).performClick()
        idle()
        assertPage(activity, SettingsFragment::class.java, R.string.navigation_settings)
    }

    @Test
    fun pageIsKeptOverRecreation() {
        val controller = start()
        controller.get().findViewById<TextView>(R.id.navigation_button_settings).performClick()
        idle()

        controller.recreate()
        idle()
        assertPage(controller.get(), SettingsFragment::class.java, R.string.navigation_settings)
    }

    @Test
    fun navigationPageExtraChoosesThePage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(NAVIGATION_PAGE, NAVIGATION_PAGE_DEVICES_OVERVIEW)
        assertPage(start(intent).get(), DevicesFragment::class.java, R.string.navigation_devices_overview)
    }
}
