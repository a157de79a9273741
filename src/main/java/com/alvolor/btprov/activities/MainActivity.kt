/*
 * Hosts the main screen: a bottom-button navigator swaps fragments into the placeholder, and
 * mesh-service callbacks raise yes/no dialogs about devices that exceeded their factory-reset or
 * configuring limits. onCreate restores the page id from saved state or the NAVIGATION_PAGE extra
 * and registers the three buttons. onActivityReady later clicks the stored page, may open the
 * app-messages screen, and starts the device scanner only once checkPermission returns true.
 * Permission results feed a stored deny counter that decides between relaunching the activity and
 * clearing app data. A device name passed as DEVICE_CONNECTED is shown once as a success dialog on
 * resume.
 */
package com.alvolor.btprov.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.GoogleApiAvailability
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.internal.AppCompatActivityWithMeshService
import com.alvolor.btprov.denyLocationPermissionCount
import com.alvolor.btprov.fragments.AddDeviceFragment
import com.alvolor.btprov.fragments.DevicesFragment
import com.alvolor.btprov.fragments.SettingsFragment
import com.alvolor.btprov.fragments.WelcomePageFragment
import com.alvolor.btprov.isFirstAppStart
import com.alvolor.btprov.service.DefaultMeshServiceListener
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.MeshService
import com.alvolor.btprov.service.ProfileManager
import com.alvolor.btprov.setDenyLocationPermissionCount
import java.util.logging.Logger

@Suppress("PrivatePropertyName")
class MainActivity : AppCompatActivityWithMeshService() {

    private val mLogger = Logger.getLogger(MainActivity::class.java.name)!!

    /**
     * Each flag is true while its dialog is up, so repeated callbacks for any device don't stack
     * dialogs; every button and a cancel clear it again.
     */
    private var showFactoryResetExceededDialog = false
    private var showConfiguringExceededDialog = false

    /**
     * This listener is registered with the mesh service in onServiceAvailable and removed in
     * onDestroy.
     */
    private val mServiceListener = object: DefaultMeshServiceListener() {

        // Only the first report is shown while a dialog is open; confirming sets the device to
        // FactoryReset and persists it with save, while declining leaves the device unchanged.
        override fun onFactoryResetExceeded(device: Device) {

            if(!showFactoryResetExceededDialog) {
                showFactoryResetExceededDialog = true

                mLogger.warning("onFactoryResetExceeded: device ${device.macAddress}")

                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setTitle(R.string.device_factory_reset_exceeded_title)
                val message = getString(R.string.device_factory_reset_exceeded_message)
                // The string resource is a format pattern whose placeholder receives the device
                // name.
                builder.setMessage(String.format(message, device.name))
                builder.setNeutralButton(android.R.string.no) { _, _ ->
                    showFactoryResetExceededDialog = false
                }
                builder.setOnCancelListener { showFactoryResetExceededDialog = false }

                builder.setPositiveButton(android.R.string.yes) { _, _ ->
                    showFactoryResetExceededDialog = false
                    device.status = DeviceStatus.FactoryReset
                    device.save()
                }
                builder.show()
            }
        }

        // Same flow as onFactoryResetExceeded with its own flag and texts; confirming also sets
        // DeviceStatus.FactoryReset and saves.
        override fun onConfiguringExceeded(device: Device) {
            if(!showConfiguringExceededDialog) {
                showConfiguringExceededDialog = true

                mLogger.warning("onConfiguringExceeded: device ${device.macAddress}")

                val builder = AlertDialog.Builder(this@MainActivity)
                builder.setTitle(R.string.device_configuring_exceeded_title)
                val message = getString(R.string.device_configuring_exceeded_message)
                builder.setMessage(String.format(message, device.name))
                builder.setNeutralButton(android.R.string.no) { _, _ ->
                    showConfiguringExceededDialog = false
                }
                builder.setOnCancelListener { showConfiguringExceededDialog = false }

                builder.setPositiveButton(android.R.string.yes) { _, _ ->
                    showConfiguringExceededDialog = false
                    device.status = DeviceStatus.FactoryReset
                    device.save()
                }
                builder.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mLogger.info("onCreate")

        // The theme is set before super.onCreate so it applies when the window and views are
        // created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // check if is the first start and show onBoarding
        if (com.alvolor.btprov.isFirstAppStart(this)){
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
        }

        // Restores the page shown before recreation; -1 means none, which makes
        // activateCurrentPage fall back to the first registered button.
        if(savedInstanceState != null) {
            mNavigationManager.setCurrentPageId(savedInstanceState.getInt(NAVIGATION_PAGE, -1))
        }

        // An explicit page in the launching intent overrides the restored one, e.g.
        // NAVIGATION_PAGE_SETTINGS opens the settings tab.
        var navigationPage = intent.getIntExtra(NAVIGATION_PAGE, -1)
        if(navigationPage != -1)
            mNavigationManager.setCurrentPageId(navigationPage)

        // Kept until onResume, which shows it once.
        mConnectedDeviceName = intent.getStringExtra(DEVICE_CONNECTED)

        setContentView(R.layout.activity_main)

        // Buttons are registered in this order, so add-device is the default page. Its factory
        // runs on every click, so the welcome page appears whenever no profile is active at that
        // moment.
        mNavigationManager.addButton(findViewById(R.id.navigation_button_add_device)) {
            if (ProfileManager.getInstance().activeProfile == null) {
                WelcomePageFragment.newInstance()
            }
            else {
                AddDeviceFragment.newInstance()
            }
        }
        mNavigationManager.addButton(findViewById(R.id.navigation_button_devices_overview)) { DevicesFragment.newInstance(null) }
        mNavigationManager.addButton(findViewById(R.id.navigation_button_settings)) { SettingsFragment.newInstance() }
    }

    override fun onServiceAvailable(service: MeshService) {
        // Listener callbacks can only arrive from this point on; onDestroy removes the listener
        // again.
        service.addListener(mServiceListener)
    }

    override fun onDestroy() {
        // Removal happens only if the service was ever set, since meshService cannot be used
        // before that.
        if (isMeshServiceInitialized) meshService.removeListener(mServiceListener)
        super.onDestroy()
    }

    /**
     * The four logged grants are diagnostic only and don't affect the result. On API 29 exactly, a
     * denied background location is requested together with fine location and false is returned,
     * so the caller skips scanning until the result arrives.
     */
    private fun checkPermission(): Boolean {

        mLogger.info("Checking permissions")

        mLogger.info("  Permission BLUETOOTH granted: ${ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED}")
        mLogger.info("  Permission BLUETOOTH_ADMIN granted: ${ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED}")
        mLogger.info("  Permission ACCESS_FINE_LOCATION granted: ${ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED}")
        mLogger.info("  Permission ACCESS_COARSE_LOCATION granted: ${ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED}")
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

            if (permission == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION , Manifest.permission.ACCESS_FINE_LOCATION),
                    ANDROID_Q_PERMISSION_REQUEST
                )
                return false
            }

            mLogger.info("  Permission ACCESS_BACKGROUND_LOCATION granted: ${permission == PackageManager.PERMISSION_GRANTED}")
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            // For the Q request, any refused grant runs checkPermission again, which prompts again
            // while background location stays denied.
            ANDROID_Q_PERMISSION_REQUEST -> if(!grantResults.all { it == PackageManager.PERMISSION_GRANTED }) { checkPermission() }
        }

        // Only the first result is counted as a location denial.
        if(grantResults.firstOrNull() == PackageManager.PERMISSION_DENIED) {
            setDenyLocationPermissionCount(this, this.denyLocationPermissionCount() + 1)
        }

        // Worked case: a first denial raises the count from 0 to 1 and the activity restarts with
        // the same intent; a second denial makes it 2 and the app data is cleared instead.
        if(denyLocationPermissionCount() <= 1) {
            finish()
            startActivity(intent)
        } else{
            deleteAppData(applicationContext)
        }
    }

    override fun onSaveInstanceState(state: Bundle) {
        super.onSaveInstanceState(state)
        // Read back in onCreate so recreation returns to the same tab.
        state.putInt(NAVIGATION_PAGE, mNavigationManager.getCurrentPageId())
    }

    override fun onResume() {
        mLogger.info("onResume")
        super.onResume()
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)

        // When Play services are usable no dialog is returned and the ?. skips show; otherwise the
        // library's resolution dialog appears.
        googleAPI.getErrorDialog(this, result, 0)?.show()

        mConnectedDeviceName?.let {
            // Cleared before showing so a later onResume doesn't show the success dialog again.
            mConnectedDeviceName = null
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.device_provisioning_succeeded_title)
            val message = getString(R.string.device_provisioning_succeeded_message)

            builder.setMessage(String.format(message, it))
            builder.setNeutralButton(android.R.string.ok) { _, _ ->
                mConnectedDeviceName = null
            }
            builder.show()
        }
    }

    override fun onActivityReady() {
        mLogger.severe("onActivityReady")
        // Replays a click on the saved or default tab, which loads its fragment and title.
        mNavigationManager.activateCurrentPage()

        if(intent.getBooleanExtra(NAVIGATION_SHOW_APP_MESSAGES, false)) {
            // The extra is reset on the activity's intent so the messages screen opens only once
            // for that intent.
            intent.putExtra(NAVIGATION_SHOW_APP_MESSAGES, false)
            val intent = Intent(this, AppMessagesActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }

        if(checkPermission()) {
            meshService.startDeviceScanner()
        }
    }

    private fun transitionToFragment(fragment: Fragment) {
        super.transitionToFragment(R.id.placeholder, fragment)
    }

    companion object {
        /**
         * Runs the shell command pm clear for this package, which wipes its data; failures are
         * only printed.
         */
        fun deleteAppData(context: Context) {
            try {
                // clearing app data
                val packageName = context.packageName
                val runtime = Runtime.getRuntime()
                runtime.exec("pm clear $packageName")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Maps each tab button to a fragment factory and tracks the selected button's view id, which
     * is also the value of the NAVIGATION_PAGE_* constants.
     */
    private val mNavigationManager = object : View.OnClickListener {
        private val mButtons = mutableMapOf<View, () -> Fragment>()
        private var currentPageId = -1
        fun getCurrentPageId() = currentPageId
        fun setCurrentPageId(pageId: Int) { currentPageId = pageId }

        fun addButton(button: View?, fragmentAccessor: ()-> Fragment) {
            if(button != null) {
                mButtons[button] = fragmentAccessor
                button.setOnClickListener(this)
            }
        }

        // Clicks the button whose id equals currentPageId; with -1 or no match it clicks the first
        // registered button.
        fun activateCurrentPage() {
            if(currentPageId != -1) {
                for (entry in mButtons.entries) {
                    if(entry.key.id == currentPageId) {
                        entry.key.callOnClick()
                        return
                    }
                }
            }
            mButtons.keys.elementAt(0).callOnClick()
        }

        override fun onClick(view: View?) {
            if(view == null)
                return

            mButtons[view]?.let {
                transitionToFragment(it.invoke())
            }

            // Every registered button must be a TextView, because its label becomes the page
            // title.
            findViewById<TextView>(R.id.page_title).text = (view as TextView).text
            currentPageId = view.id
        }
    }

    /**
     * Device name taken from DEVICE_CONNECTED; null means no success dialog is pending.
     */
    private var mConnectedDeviceName: String? = null
}
