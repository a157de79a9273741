/*
 * Checks the service's lifecycle. The start action runs it in the foreground under notification id
 * 1, with the discovering-devices text and a tap that opens the main screen, using the shared mesh
 * library. The stop action leaves the foreground, removes the notification and stops the service.
 * The main activity starts the service with the start action and binds to it, then unbinds that
 * same connection once it is paused and stopped.
 */
package com.alvolor.btprov.service

import android.app.Notification
import android.content.Intent
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.BoxAppTestSupport.startService
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.service.internal.BluetoothMeshLibrary
import com.alvolor.btprov.stubs.AndroidHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeshServiceTest {

    @Test
    fun startActionRunsInForegroundWithNotification() {
        val service = AndroidHost.startMeshService()
        idle()

        // assertSame checks that the service holds the library singleton itself, not an instance
        // of its own.
        assertSame(BluetoothMeshLibrary.instance, service.mMeshLib)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.notification_text_discovering_devices),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(MainActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertFalse(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun stopActionLeavesTheForegroundAndStops() {
        val controller = Robolectric.buildService(MeshService::class.java,
            Intent(app, MeshService::class.java).setAction(MESH_SERVICE_ACTION_START)).create().startCommand(0, 1)
        idle()
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)

        // withIntent swaps the controller's intent, so the second command carries the stop action.
        controller.withIntent(Intent(app, MeshService::class.java).setAction(MESH_SERVICE_ACTION_STOP)).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
        assertTrue(shadowOf(controller.get()).notificationShouldRemoved)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun activityStartsAndBindsTheServiceWhileStarted() {
        val service = startService(adapterOn = true)
        val controller = startMain()

        // The activity's meshService is the very instance started above, which it received through
        // binding.
        assertSame(service, controller.get().meshService)
        assertEquals(MESH_SERVICE_ACTION_START, shadowOf(app).nextStartedService.action)
        // There must be exactly one binding at this point.
        val connection = shadowOf(app).boundServiceConnections.single()

        controller.pause().stop()
        // The unbound list holds the same connection that was bound, and nothing else.
        assertEquals(listOf(connection), shadowOf(app).unboundServiceConnections)
    }
}
