/*
 * Robolectric tests of MainActivity's page navigation. The fragment in the placeholder and the
 * page title follow the navigation buttons, survive recreation, and can be chosen by the
 * NAVIGATION_PAGE extra of the starting intent. startService clears the first-start flag, so
 * MainActivity stays open instead of handing over to onboarding.
 */
package com.alvolor.btprov.activities

import android.content.Intent
import android.widget.TextView
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.BoxAppTestSupport.startService
import com.alvolor.btprov.R
import com.alvolor.btprov.fragments.DevicesFragment
import com.alvolor.btprov.fragments.SettingsFragment
import com.alvolor.btprov.fragments.WelcomePageFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun start() {
        startService(adapterOn = true)
    }

    /**
     * Checks both the fragment class in R.id.placeholder and the title text, because one page
     * switch must change both.
     */
    private fun assertPage(activity: MainActivity, fragment: Class<*>, title: Int) {
        assertEquals(fragment, activity.supportFragmentManager.findFragmentById(R.id.placeholder)!!.javaClass)
        assertEquals(activity.getString(title), activity.findViewById<TextView>(R.id.page_title).text.toString())
    }

    @Test
    fun buttonsSwitchPageAndTitle() {
        val activity = startMain().get()
        // Without an active box profile the add-device page is the welcome page.
        assertPage(activity, WelcomePageFragment::class.java, R.string.navigation_add_device)

        activity.findViewById<TextView>(R.id.navigation_button_devices_overview).performClick()
        // Running the main looper after each click lets the page switch finish before it is
        // checked.
        idle()
        assertPage(activity, DevicesFragment::class.java, R.string.navigation_devices_overview)

        activity.findViewById<TextView>(R.id.navigation_button_settings).performClick()
        idle()
        assertPage(activity, SettingsFragment::class.java, R.string.navigation_settings)
    }

    @Test
    fun pageIsKeptOverRecreation() {
        val controller = startMain()
        controller.get().findViewById<TextView>(R.id.navigation_button_settings).performClick()
        idle()

        // The intent carries no page extra, so after recreation the settings page must come from
        // the activity's saved state and not from the intent.
        controller.recreate()
        idle()
        assertPage(controller.get(), SettingsFragment::class.java, R.string.navigation_settings)
    }

    @Test
    fun navigationPageExtraChoosesThePage() {
        // Without this extra the first page is the welcome page, and the extra picks the devices
        // overview from the start.
        val intent = Intent(app, MainActivity::class.java)
            .putExtra(NAVIGATION_PAGE, NAVIGATION_PAGE_DEVICES_OVERVIEW)
        assertPage(startMain(intent).get(), DevicesFragment::class.java, R.string.navigation_devices_overview)
    }
}
