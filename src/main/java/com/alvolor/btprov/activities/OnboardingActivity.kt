/*
 * Runs a five-step onboarding wizard whose current position lives in the step field. The Back and
 * Next handlers each move step by one place and swap the matching fragment into the placeholder.
 * They then show the Deny button only on Finish and call changeIndicatorTo, so the step is updated
 * before any view that depends on it. Next on Finish clears the first-start flag, opens
 * MainActivity and closes this activity, while Deny offers to end the whole process. System back
 * is routed through the Back button so it follows the same path.
 */
package com.alvolor.btprov.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alvolor.btprov.R
import com.alvolor.btprov.fragments.onboarding.OnboadingIntroFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingConfigureDevicesFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingConnectDevicesFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingCreateProfileFragment
import com.alvolor.btprov.fragments.onboarding.OnboardingFinishFragment
import com.alvolor.btprov.setFirstAppStart
import java.util.logging.Logger
import kotlin.system.exitProcess

class OnboardingActivity : AppCompatActivity() {
    /**
     * The order of the constants matches the wizard sequence and the step1 to step5 indicator
     * images. The handlers hard-code each neighbour rather than using ordinal, so adding a step
     * means editing both when blocks and changeIndicatorTo.
     */
    enum class Step {
        Intro,
        CreateProfile,
        ConnectingDevices,
        ConfigureDevices,
        Finish,
    }

    private val logger: Logger = Logger.getLogger(OnboardingActivity::class.java.name)
    /**
     * Starts at Intro, matching the intro fragment added at the end of onCreate and the Back
     * button that starts hidden.
     */
    private var step: Step = Step.Intro

    // Views
    private lateinit var btnBackView: Button
    /**
     * Both are bound in onCreate, and onBackPressed relies on btnBackView being set, which holds
     * once onCreate has run.
     */
    private lateinit var btnNextView: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        logger.info("onCreate")
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_onboarding)

        this.btnBackView = findViewById(R.id.btnStepBack)
        // The wizard opens on Intro, where Back has nothing to undo and Deny belongs only to
        // Finish, so both start hidden; changeIndicatorTo reveals Back again from CreateProfile
        // on.
        findViewById<Button>(R.id.btnStepBack).visibility = View.INVISIBLE
        findViewById<Button>(R.id.btnStepDeny).visibility = View.INVISIBLE

        // Events
        findViewById<Button>(R.id.btnStepBack).run {
            setOnClickListener {
                // Each branch moves one step toward Intro and shows that step's fragment. For
                // example, from Finish the step becomes ConfigureDevices, Deny is hidden, step4 is
                // filled and Next's label goes back to next.
                when (step) {
                    Step.Intro -> {
                        // Floor reached: Nothing to do
                    }
                    Step.CreateProfile -> {
                        step = Step.Intro
                        changeFragment(OnboadingIntroFragment.newInstance())
                    }
                    Step.ConnectingDevices -> {
                        step = Step.CreateProfile
                        changeFragment(OnboardingCreateProfileFragment.newInstance())
                    }
                    Step.ConfigureDevices -> {
                        step = Step.ConnectingDevices
                        changeFragment(OnboardingConnectDevicesFragment.newInstance())
                    }
                    Step.Finish -> {
                        step = Step.ConfigureDevices
                        changeFragment(OnboardingConfigureDevicesFragment.newInstance())
                    }
                }

                // Show/Hide "Deny"-Button
                if (step == Step.Finish) {
                    this@OnboardingActivity.findViewById<Button>(R.id.btnStepDeny).visibility = View.VISIBLE
                } else {
                    this@OnboardingActivity.findViewById<Button>(R.id.btnStepDeny).visibility = View.INVISIBLE
                }

                // Update step-indicator
                changeIndicatorTo(step)
            }
        }

        this.btnNextView = findViewById(R.id.btnStepNext)
        this.btnNextView.run {
            setOnClickListener {
                // Each branch advances one step; from ConfigureDevices it reaches Finish, which
                // shows Deny, fills step5 and relabels Next as apply.
                when (step) {
                    Step.Intro -> {
                        step = Step.CreateProfile
                        changeFragment(OnboardingCreateProfileFragment.newInstance())
                    }
                    Step.CreateProfile -> {
                        step = Step.ConnectingDevices
                        changeFragment(OnboardingConnectDevicesFragment.newInstance())
                    }
                    Step.ConnectingDevices -> {
                        step = Step.ConfigureDevices
                        changeFragment(OnboardingConfigureDevicesFragment.newInstance())
                    }
                    Step.ConfigureDevices -> {
                        step = Step.Finish
                        changeFragment(OnboardingFinishFragment.newInstance())
                    }
                    // The first-start flag is cleared before MainActivity is launched, and
                    // finish() removes the wizard so that back from MainActivity does not return
                    // to it.
                    Step.Finish -> {
                        this@OnboardingActivity.setFirstAppStart(false)
                        Intent(this@OnboardingActivity, MainActivity::class.java).run {
                            // MainActivity must read this exact key to open the settings page.
                            this.putExtra(NAVIGATION_PAGE, R.id.navigation_button_settings)
                            startActivity(this)
                        }
                        finish()
                    }
                }

                // Show/Hide "Deny"-Button
                if (step == Step.Finish) {
                    this@OnboardingActivity.findViewById<Button>(R.id.btnStepDeny).visibility = View.VISIBLE
                } else {
                    this@OnboardingActivity.findViewById<Button>(R.id.btnStepDeny).visibility = View.INVISIBLE
                }

                // Update step-indicator
                changeIndicatorTo(step)
            }
        }

        // Deny asks for confirmation first. Exit ends the whole process with status 0 without
        // calling setFirstAppStart, unlike the Finish path.
        findViewById<Button>(R.id.btnStepDeny).setOnClickListener {
            val alert = AlertDialog.Builder(this)
            alert.run {
                setPositiveButton(R.string.exit) { _, _ ->
                    exitProcess(0)
                }
                setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
                setMessage(R.string.deny_location_message)
                setTitle(R.string.deny_location_message_title)
                create().show()
            }
        }

        // changeIndicatorTo is not called here, so the indicator shows whatever the layout defines
        // until the first Back or Next.
        changeFragment(OnboadingIntroFragment.newInstance())
    }

    /**
     * At Intro, system back leaves the wizard. Elsewhere it reuses the Back button's handler
     * instead of popping the fragment back stack, so the step, fragment, Deny button and indicator
     * all change together.
     */
    override fun onBackPressed() {
        if (step == Step.Intro) {
            finish()
        } else {
            btnBackView.performClick()
        }
    }

    /**
     * Replaces whatever fragment is in flStepPlaceholder. Each call also pushes an unnamed
     * back-stack entry, which onBackPressed never pops because it drives steps through the Back
     * handler instead.
     */
    private fun changeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().run {
            replace(R.id.flStepPlaceholder, fragment)
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Fills only the circle for step and opens the other four. Back is hidden on Intro and shown
     * on CreateProfile, while later steps leave it as it is, since they can only be reached
     * through CreateProfile. Next's label changes only on Finish, and ConfigureDevices is the only
     * step reachable from Finish, so only those two set it.
     */
    private fun changeIndicatorTo(step: Step) {
        when (step) {
            Step.Intro -> {
                findViewById<Button>(R.id.btnStepBack).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.step1).setImageResource(R.drawable.ic_circle_filled_grey)
                findViewById<ImageView>(R.id.step2).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step3).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step4).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step5).setImageResource(R.drawable.ic_circle_open_grey)
            }
            Step.CreateProfile -> {
                findViewById<Button>(R.id.btnStepBack).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.step1).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step2).setImageResource(R.drawable.ic_circle_filled_grey)
                findViewById<ImageView>(R.id.step3).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step4).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step5).setImageResource(R.drawable.ic_circle_open_grey)
            }
            Step.ConnectingDevices -> {
                findViewById<ImageView>(R.id.step1).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step2).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step3).setImageResource(R.drawable.ic_circle_filled_grey)
                findViewById<ImageView>(R.id.step4).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step5).setImageResource(R.drawable.ic_circle_open_grey)
            }
            Step.ConfigureDevices -> {
                findViewById<ImageView>(R.id.step1).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step2).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step3).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step4).setImageResource(R.drawable.ic_circle_filled_grey)
                findViewById<ImageView>(R.id.step5).setImageResource(R.drawable.ic_circle_open_grey)

                // Restores the label after Back from Finish, which had set it to apply.
                findViewById<Button>(R.id.btnStepNext).text = getString(R.string.next)
            }
            Step.Finish -> {
                findViewById<ImageView>(R.id.step1).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step2).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step3).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step4).setImageResource(R.drawable.ic_circle_open_grey)
                findViewById<ImageView>(R.id.step5).setImageResource(R.drawable.ic_circle_filled_grey)

                findViewById<Button>(R.id.btnStepNext).text = getString(R.string.apply)
            }
        }
    }
}
