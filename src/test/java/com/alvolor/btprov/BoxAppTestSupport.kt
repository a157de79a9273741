package com.alvolor.btprov

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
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
import com.alvolor.btprov.stubs.MeshDevicePeer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Shared by the app tests: the app started as Android starts it (mesh service, then MainActivity on
 * a page) beside a BoxServer, a way to let the main looper, the library's executor, BLE peers and the
 * HTTP calls run until something happens, and ways to reach the app's dialogs, popups and rows.
 */
object BoxAppTestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    /** The app running beside box; closing it ends the activity, the service and the box. */
    class Running(val box: BoxServer, val service: MeshService, val activity: ActivityController<MainActivity>?) : AutoCloseable {
        /** The active profile the test made for the box. */
        val profile get() = ProfileManager.getInstance().activeProfile!!

        override fun close() {
            activity?.pause()?.stop()?.destroy()
            service.onDestroy()
            runCatching { box.stop() }
            idle()
        }
    }

    fun startBox(username: String? = null, password: String? = null) =
        BoxServer(username, password).apply { start(0, 0) }

    fun boxProfile(box: BoxServer, status: DeviceNetworkProfile.Status = DeviceNetworkProfile.Status.Active): DeviceNetworkProfile =
        ProfileManager.getInstance().createProfile("Box", box.httpAddress()).apply {
            this.status = status
            save()
        }

    /**
     * A saved mesh device of the profile; given a node address it gets a UUID and is by default set
     * up (Ok), else it waits to be configured.
     */
    fun meshDevice(profile: DeviceNetworkProfile, macAddress: String, typeId: Int, name: String, address: Int? = null,
                   status: DeviceStatus = if (address == null) DeviceStatus.PendingConfiguration else DeviceStatus.Ok): Device =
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

    /** Starts the mesh service as Android does on a later (not the first) start, the adapter switched on first if asked. */
    fun startService(adapterOn: Boolean): MeshService {
        app.setFirstAppStart(false)
        if (adapterOn) shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        return AndroidHost.startMeshService()
    }

    /** MainActivity started (with intent, if given) and the main looper run. */
    fun startMain(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }

    /** Starts the mesh service, then, if page is given, MainActivity on that page. */
    fun startApp(box: BoxServer, page: Int?, adapterOn: Boolean = false): Running {
        val service = startService(adapterOn)
        val activity = page?.let { startMain(Intent(app, MainActivity::class.java).putExtra(NAVIGATION_PAGE, it)) }
        idle(100)
        return Running(box, service, activity)
    }

    /** What the mesh tests start with: a box, an active profile pointing at it, the adapter on and the mesh service. */
    fun startMeshApp(): Running = startBox().let { box -> boxProfile(box); startApp(box, null, adapterOn = true) }

    /** Runs what is due on the main looper, letting its clock move by millis. */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Alternates short real sleeps with runs of the main looper (step ms of its clock each, so the
     * service loop and the scanner's cache check run), every peer advertising at its RSSI first,
     * until condition holds; fails after about timeoutMillis of real time.
     */
    fun waitUntil(message: String, vararg peers: Pair<MeshDevicePeer, Int>, timeoutMillis: Long = 10000, step: Long = 100,
                  condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            assertTrue("Timed out: $message", System.currentTimeMillis() < end)
            peers.forEach { (peer, rssi) -> peer.advertise(rssi) }
            idle(step)
            Thread.sleep(5)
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

    /** Opens the context menu (a popup menu) of the row showing text; returns its entries' titles. */
    fun contextMenu(list: RecyclerView, text: String): List<String> {
        row(list, text).findViewById<TextView>(R.id.tvContextMenu).performClick()
        return popupList().let { menu -> (0 until menu.adapter.count).map { menu.adapter.getItem(it).toString() } }
    }

    /** Clicks the entry titled title in the context menu of the row showing text. */
    fun clickContextMenuEntry(list: RecyclerView, text: String, title: String) {
        val position = contextMenu(list, text).indexOf(title)
        popupList().performItemClick(null, position, position.toLong())
        idle(10)
    }

    private fun popupList() = shadowOf(app).latestPopupWindow.contentView as ListView

    val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()

    /** The message text of an alert dialog. */
    val Dialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun Dialog.click(button: Int) = (this as AlertDialog).getButton(button).performClick()
}
