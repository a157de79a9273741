package com.alvolor.btprov

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.activities.NAVIGATION_PAGE
import com.alvolor.btprov.service.Device
import com.alvolor.btprov.service.DeviceNetworkProfile
import com.alvolor.btprov.service.DeviceStatus
import com.alvolor.btprov.service.MeshService
import com.alvolor.btprov.service.ProfileManager
import com.alvolor.btprov.service.internal.HTTPManager
import com.alvolor.btprov.stubs.AndroidHost
import com.alvolor.btprov.stubs.BoxServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Shared by the box, settings and devices tests: the app started as Android starts it (mesh
 * service, then MainActivity on a page) beside a BoxServer, and ways to reach its popups and rows.
 */
object BoxAppTestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    class Running(val box: BoxServer, val service: MeshService, val activity: ActivityController<MainActivity>?) {
        fun stop() {
            activity?.pause()?.stop()?.destroy()
            service.onDestroy()
            box.stop()
        }
    }

    fun startBox(username: String? = null, password: String? = null) =
        BoxServer(username, password).apply { start(0, 0) }

    fun activeProfile(box: BoxServer): DeviceNetworkProfile =
        ProfileManager.getInstance().createProfile("Box", box.httpAddress()).apply {
            status = DeviceNetworkProfile.Status.Active
            save()
        }

    /** A saved mesh device of the profile, with a node address and UUID when address is given. */
    fun meshDevice(profile: DeviceNetworkProfile, macAddress: String, typeId: Int, name: String, address: Int?,
                   status: DeviceStatus = DeviceStatus.Ok): Device =
        profile.createDevice(macAddress, typeId, true, name).apply {
            nodeAddress = address
            nodeUUID = address?.let { ByteArray(16) { i -> (it + i).toByte() } }
            this.status = status
            save()
        }

    /** Makes the box know the devices, through the app's own HTTP client. */
    fun registerAtBox(vararg devices: Device) {
        val manager = HTTPManager(app)
        val answers = mutableListOf<HTTPManager.ErrorDescription?>()
        devices.forEach { manager.deviceAdded(it) { ed -> answers.add(ed) } }
        waitUntil("the box knows the devices") { answers.size == devices.size }
        assertEquals(listOf<HTTPManager.ErrorDescription?>(), answers.filterNotNull())
        manager.stop()
    }

    /** The app's developer mode needs the system's developer options as well. */
    fun enableDeveloperMode() {
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(ENABLE_DEVELOPER_MODE_PREFERENCE_KEY, true).apply()
    }

    /** Starts the mesh service, then, if page is given, MainActivity on that page. */
    fun startApp(box: BoxServer, page: Int?): Running {
        app.setFirstAppStart(false)
        val service = AndroidHost.startMeshService()
        val activity = page?.let {
            Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(NAVIGATION_PAGE, it)).setup()
        }
        idle(100)
        return Running(box, service, activity)
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Runs the main looper in steps of step ms of its clock, with short real pauses for the
     * requests on other threads, until condition holds or about timeoutMillis of real time passed.
     */
    fun waitUntil(message: String, timeoutMillis: Long = 8000, step: Long = 200, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            assertTrue("Timed out: $message", System.currentTimeMillis() < end)
            idle(step)
            Thread.sleep(20)
        }
    }

    /** The row of a list that shows text, laid out first. */
    fun row(list: RecyclerView, text: String): View {
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
    }

    fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The titles in the popup menu (androidx) shown last. */
    fun popupEntries(): List<String> = popupList().let { list -> (0 until list.adapter.count).map { list.adapter.getItem(it).toString() } }

    /** Clicks the entry titled title in the popup menu (androidx) shown last. */
    fun clickPopupEntry(title: String) {
        val position = popupEntries().indexOf(title)
        popupList().performItemClick(null, position, position.toLong())
        idle(10)
    }

    private fun popupList() = shadowOf(app).latestPopupWindow.contentView as ListView

    val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()
}
