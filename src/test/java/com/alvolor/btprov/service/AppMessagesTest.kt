/*
 * Checks how the service's logger feeds app messages. Debug entries are dropped, info, warning and
 * severe become Low, Medium and High messages, and a High message posts notification id 2, which
 * opens the main screen with the messages extra. Messages with the same severity and
 * case-insensitively equal text replace each other and tell listeners. The messages screen lists
 * them, puts a new one at the top, and marks all of them seen when paused. The main screen opens
 * the messages screen once for that extra. Each test starts the service with the adapter on and
 * idles before logging.
 */
package com.alvolor.btprov.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alvolor.btprov.BoxAppTestSupport.app
import com.alvolor.btprov.BoxAppTestSupport.idle
import com.alvolor.btprov.BoxAppTestSupport.startMain
import com.alvolor.btprov.BoxAppTestSupport.startService
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.AppMessagesActivity
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.activities.NAVIGATION_SHOW_APP_MESSAGES
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppMessagesTest {

    private lateinit var service: MeshService

    /**
     * This is a getter, so it reads through the lateinit service only after start has set it.
     */
    private val manager get() = service.appMessagesManager
    /**
     * The error notification is looked up under id 2; it reads null until a High message has been
     * posted.
     */
    private val errorNotification
        get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(2)

    /**
     * The match ignores case, so "BOX UNREACHABLE" and "Box unreachable" are both found.
     */
    private fun messages(text: String) = manager.messages.filter { it.text.equals(text, true) }

    @Before
    fun start() {
        service = startService(adapterOn = true)
        // Idling lets the service finish starting before any test logs through it.
        idle()
    }

    @Test
    fun serviceLogBecomesMessagesAndErrorsNotify() {
        service.mLogger.debug("Scanner restarted")
        service.mLogger.info("Profile activated")
        service.mLogger.warning("Box unreachable")
        // A debug entry produces no message at all.
        assertTrue(messages("Scanner restarted").isEmpty())
        assertEquals(AppMessage.Severity.Low, messages("Profile activated").single().severity)
        assertEquals(AppMessage.Severity.Medium, messages("Box unreachable").single().severity)
        // Low and Medium messages post no error notification.
        assertNull(errorNotification)

        service.mLogger.severe("Provisioning failed")
        assertEquals(AppMessage.Severity.High, messages("Provisioning failed").single().severity)
        val notification = errorNotification
        assertNotNull(notification)
        assertEquals(app.getString(R.string.app_message_error_occurred), shadowOf(notification).contentText.toString())
        // The last intent saved in the pending intent is what tapping the notification opens.
        val opens = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra(NAVIGATION_SHOW_APP_MESSAGES, false))
    }

    @Test
    fun sameSeverityAndTextReplacesTheOlderMessage() {
        val replaced = mutableListOf<Pair<AppMessage, AppMessage>>()
        manager.addListener(object : AppMessagesManager.Listener {
            override fun onAppMessageAdded(message: AppMessage) {}
            override fun onAppMessageReplaced(oldMessage: AppMessage, message: AppMessage) { replaced.add(Pair(oldMessage, message)) }
        })
        service.mLogger.warning("Box unreachable")
        val old = messages("Box unreachable").single()
        // Same severity, with text that differs only in case: the old message is replaced, the new
        // text is kept, one entry remains, it moves to the end of the list, and the listener
        // receives the pair (old, new).
        service.mLogger.warning("BOX UNREACHABLE")
        val new = messages("Box unreachable").single()
        assertEquals("BOX UNREACHABLE", new.text)
        assertEquals(listOf(Pair(old, new)), replaced)
        assertEquals(new, manager.messages.last())

        // The same text at another severity (info gives Low) is kept separately, so two messages
        // match.
        service.mLogger.info("Box unreachable")
        assertEquals(2, messages("Box unreachable").size)
    }

    @Test
    fun messagesScreenShowsMessagesAndMarksThemSeenOnLeave() {
        service.mLogger.info("Profile activated")
        val controller = Robolectric.buildActivity(AppMessagesActivity::class.java).setup()
        idle()
        val list = controller.get().findViewById<RecyclerView>(R.id.rvAppMessages)
        assertEquals(manager.messages.size, list.adapter!!.itemCount)

        // A message put while the screen is shown comes first.
        service.mLogger.warning("Box unreachable")
        idle()
        assertEquals(manager.messages.size, list.adapter!!.itemCount)
        // Measuring and laying out in a 1000 by 2000 frame makes the RecyclerView create view
        // holders; without layout, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        assertEquals("Box unreachable",
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvAppMessageText).text.toString())
        // Showing the screen alone does not mark any message seen.
        assertFalse(manager.messages.any { it.seen })

        // Pausing the screen, as when leaving it, marks every message seen.
        controller.pause()
        assertTrue(manager.messages.all { it.seen })
    }

    @Test
    fun notificationExtraOpensTheMessagesScreenOnce() {
        val intent = Intent(app, MainActivity::class.java).putExtra(NAVIGATION_SHOW_APP_MESSAGES, true)
        val activity = startMain(intent).get()
        assertEquals(AppMessagesActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // getBooleanExtra with a default of true returns false only if the extra is present and
        // false, so the activity rewrote the extra to false and will not open the messages screen
        // a second time from the same intent.
        assertFalse(activity.intent.getBooleanExtra(NAVIGATION_SHOW_APP_MESSAGES, true))
    }
}
