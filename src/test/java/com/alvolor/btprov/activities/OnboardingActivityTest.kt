/*
 * Drives the onboarding activity's five-step wizard through Robolectric and checks each screen
 * against a single expected layout. Each test clicks the Back, Next and Deny buttons and then
 * calls `idle()` so that fragment transactions settle before anything is read. After each click,
 * `assertStep` compares the fragment, the five step dots and the button states with the expected
 * step index. The finish test checks that the first-start flag is cleared and that the main screen
 * is launched. The deny test checks the exit dialog and reads the exit status from a temporary
 * security manager that blocks `System.exit`.
 */
package com.alvolor.btprov.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.R
import com.alvolor.btprov.fragments.onboarding.OnboadingIntroFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingConfigureDevicesFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingConnectDevicesFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingCreateProfileFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingFinishFragment
import com.alvolor.btprov.isFirstAppStart
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    /**
     * The fragment classes in wizard order, so an index into this list is the step number that
     * `assertStep` expects.
     */
    private val steps = listOf(
        OnboadingIntroFragment::class.java, OnboardingCreateProfileFragment::class.java,
        OnboardingConnectDevicesFragment::class.java, OnboardingConfigureDevicesFragment::class.java,
        OnboardingFinishFragment::class.java
    )
    /**
     * JUnit creates a new test instance for every test method, so every test starts from a freshly
     * built and set-up activity at step 0.
     */
    private val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()

    /**
     * `performClick` runs the listener directly, so hidden buttons can be clicked too; `idle()`
     * then runs the fragment transaction the click queued.
     */
    private fun click(id: Int) {
        activity.findViewById<Button>(id).performClick()
        idle()
    }

    /**
     * Example for index 2: the expected dots are open, open, filled, open, open; Back is visible,
     * Deny is invisible, and Next reads the "next" string.
     */
    private fun assertStep(index: Int) {
        assertEquals(steps[index], activity.supportFragmentManager.findFragmentById(R.id.flStepPlaceholder)!!.javaClass)
        val dots = listOf(R.id.step1, R.id.step2, R.id.step3, R.id.step4, R.id.step5).map {
            shadowOf(activity.findViewById<ImageView>(it).drawable).createdFromResId
        }
        // Exactly one dot is filled, and it sits at the current index; every other dot uses the
        // open drawable.
        assertEquals(List(5) { if (it == index) R.drawable.ic_circle_filled_grey else R.drawable.ic_circle_open_grey }, dots)
        // Back is INVISIBLE rather than GONE on the first step.
        assertEquals(if (index == 0) View.INVISIBLE else View.VISIBLE, activity.findViewById<Button>(R.id.btnStepBack).visibility)
        // Deny appears only on the last step (index 4), where Next becomes the "apply" button.
        assertEquals(if (index == 4) View.VISIBLE else View.INVISIBLE, activity.findViewById<Button>(R.id.btnStepDeny).visibility)
        assertEquals(activity.getString(if (index == 4) R.string.apply else R.string.next),
            activity.findViewById<Button>(R.id.btnStepNext).text.toString())
    }

    /**
     * Starting from step 0, four Next clicks reach index 4, which is the finish step.
     */
    private fun goToFinish() = repeat(4) { click(R.id.btnStepNext) }

    @Test
    fun fiveStepsWithBackAndNextAndDots() {
        // Lets the fragment transaction queued during activity setup run before step 0 is checked.
        idle()
        assertStep(0)
        // Back is invisible on step 0, but its listener still runs; the wizard must stay on step 0
        // and the activity must not finish.
        click(R.id.btnStepBack)
        assertStep(0)
        for (i in 1..4) {
            click(R.id.btnStepNext)
            assertStep(i)
        }
        // Back retraces the steps from 3 down to 0, and the dots and buttons follow at each step.
        for (i in 3 downTo 0) {
            click(R.id.btnStepBack)
            assertStep(i)
        }
        assertFalse(activity.isFinishing)
        // The system back key steps back the same way, and leaves from the first step.
        click(R.id.btnStepNext)
        // The system back key on step 1 moves back one step, just as the Back button does.
        activity.onBackPressed()
        idle()
        assertStep(0)
        assertFalse(activity.isFinishing)
        // On step 0 the back key leaves the wizard, so the activity finishes instead of changing
        // step.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun finishMarksFirstStartDoneAndOpensSettingsPage() {
        goToFinish()
        assertTrue(isFirstAppStart(activity))
        // On the last step Next acts as "apply": it clears the first-start flag, finishes the
        // activity and starts the main screen.
        click(R.id.btnStepNext)

        assertFalse(isFirstAppStart(activity))
        assertTrue(activity.isFinishing)
        // Takes the intent that the application shadow recorded when the activity was started.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The -1 default makes the assertion fail if the page extra is missing.
        assertEquals(NAVIGATION_PAGE_SETTINGS, next.getIntExtra(NAVIGATION_PAGE, -1))
    }

    @Test
    fun denyAsksThenCancelStaysAndExitEndsTheProcess() {
        goToFinish()
        // Deny only opens a confirmation dialog; the activity stays on the finish step.
        click(R.id.btnStepDeny)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.deny_location_message_title), shadowOf(dialog).title.toString())
        // The negative button closes the dialog and leaves both the activity and the first-start
        // flag unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        assertTrue(isFirstAppStart(activity))

        // Each Deny click builds a new dialog, so the latest dialog is looked up again.
        click(R.id.btnStepDeny)
        val exit = ShadowAlertDialog.getLatestAlertDialog()
        val status = exitStatusOf {
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // Confirming the exit calls `System.exit` with status 0; the test's security manager
        // blocks the call, so the test process keeps running.
        assertEquals(0, status)
        // Leaving through Deny does not mark onboarding as done.
        assertTrue(isFirstAppStart(activity))
    }

    /**
     * It extends `SecurityException`, the type `checkExit` is declared to throw, so it can pass up
     * through `System.exit` and the click call that led to it.
     */
    private class ExitException(val status: Int) : SecurityException()

    /** Runs block and returns the status it called System.exit with; the exit itself is refused. */
    @Suppress("DEPRECATION", "removal")
    private fun exitStatusOf(block: () -> Unit): Int {
        /**
         * Saved so that the `finally` block can restore it.
         */
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Every other permission check passes, so the only thing this manager blocks is the
            // exit.
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            // `System.exit` asks the security manager before stopping the VM, so throwing here
            // cancels the exit and passes the status back to `assertThrows`.
            override fun checkExit(status: Int) = throw ExitException(status)
        })
        try {
            // Fails the test if `block` returns without calling `System.exit`.
            return assertThrows(ExitException::class.java) { block() }.status
        } finally {
            // Restored even when the assertion fails, so tests that run later are not left with
            // exits blocked.
            System.setSecurityManager(previous)
        }
    }
}
