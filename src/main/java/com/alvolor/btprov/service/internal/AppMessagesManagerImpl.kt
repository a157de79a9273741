/*
 * Keeps app messages in a list and tells registered listeners on the main looper thread when a
 * message is added or when it replaces an earlier one. A message that matches an existing one in
 * severity and case-insensitive text takes that one's place instead of adding a duplicate. A
 * High-severity message also posts a system notification that opens MainActivity with an extra
 * asking it to show the messages. On Android O and later, start must run first so the notification
 * channel exists. The listener set is copied under its own lock before delivery, and the message
 * list is changed only under the list's lock.
 */
package com.alvolor.btprov.service.internal

import android.content.Context
import android.content.Intent
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.alvolor.btprov.R
import com.alvolor.btprov.activities.MainActivity
import com.alvolor.btprov.activities.NAVIGATION_SHOW_APP_MESSAGES
import com.alvolor.btprov.helpers.addListener
import com.alvolor.btprov.helpers.removeListener
import com.alvolor.btprov.service.AppMessage
import com.alvolor.btprov.service.AppMessagesManager

// region Constants

private const val NOTIFICATION_CHANNEL_ID = "com.alvolor.btprov.service.internal.AppMessagesManagerImpl"
/**
 * showSystemNotification and stop use the same ID, so each new High message updates one
 * notification instead of stacking several.
 */
private const val NOTIFICATION_ID = 2

// endregion

class AppMessagesManagerImpl(private val mContext: Context) : AppMessagesManager {

    private val mHandler: Handler = Handler()
    private val mListeners = LinkedHashSet<AppMessagesManager.Listener>()
    override val messages = mutableListOf<AppMessage>()
    /**
     * Built on the first High message and reused for every later notification.
     */
    private lateinit var mNotificationBuilder: NotificationCompat.Builder

    private fun notifyOnAppMessageAdded(message: AppMessage) {

        val handler = Handler(Looper.getMainLooper())
        // Listeners get a snapshot copy, so one that adds or removes a listener during its
        // callback does not change the set being looped over.
        val listeners = synchronized(mListeners) {
            mListeners.toSet()
        }

        // On the main thread the callbacks run at once, still inside putMessage's lock; from any
        // other thread they are posted and run later, after putMessage has returned.
        if(Looper.myLooper() == handler.looper) {

            for (listener in listeners) {
                listener.onAppMessageAdded(message)
            }

        } else {

            handler.post {

                for (listener in listeners) {
                    listener.onAppMessageAdded(message)
                }
            }
        }
    }

    /**
     * Delivers the same way as notifyOnAppMessageAdded, passing both the displaced message and its
     * replacement.
     */
    private fun notifyOnAppMessageReplaced(oldMessage: AppMessage, message: AppMessage) {

        val handler = Handler(Looper.getMainLooper())
        val listeners = synchronized(mListeners) {
            mListeners.toSet()
        }

        if(Looper.myLooper() == handler.looper) {

            for (listener in listeners) {
                listener.onAppMessageReplaced(oldMessage, message)
            }

        } else {

            handler.post {

                for (listener in listeners) {
                    listener.onAppMessageReplaced(oldMessage, message)
                }
            }
        }
    }

    private fun showSystemNotification() {

        // Only the first call configures the builder; later calls just build and post it again.
        if(!::mNotificationBuilder.isInitialized) {

            val notificationBuilder = NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID) .apply {

                setSound(null)
                setVibrate(null)
                // Together with the fixed ID, a repeated notify updates the shown notification
                // without alerting the user again.
                setOnlyAlertOnce(true)
                setAutoCancel(true)
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                priority = NotificationCompat.PRIORITY_HIGH
            }

            notificationBuilder.setSmallIcon(R.drawable.ic_mesh_service_notification_icon)
            notificationBuilder.setContentTitle(mContext.getString(R.string.app_name))
            notificationBuilder.setContentText(mContext.getString(R.string.app_message_error_occurred))

            val resultIntent = Intent(mContext, MainActivity::class.java)

            // An already running MainActivity is brought forward and reused rather than stacked
            // again.
            resultIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP
            resultIntent.putExtra(NAVIGATION_SHOW_APP_MESSAGES, true)

            val stackBuilder = TaskStackBuilder.create(mContext)
            stackBuilder.addNextIntentWithParentStack(resultIntent)

            val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.setContentIntent(resultPendingIntent)

            mNotificationBuilder = notificationBuilder
        }

        val notification = mNotificationBuilder.build()
        val mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(NOTIFICATION_ID, notification)
    }

    override fun start() {

        // Notification channels exist only from Android O, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                mContext.getString(R.string.mesh_service_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = mContext.getString(R.string.mesh_service_notification_channel_description)
            }

            val mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.createNotificationChannel(channel)
        }
    }

    override fun stop() {

        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        // cancelAll also removes every other notification this app has posted, not only
        // NOTIFICATION_ID.
        notificationManager.cancelAll()
    }

    override fun addListener(listener: AppMessagesManager.Listener) {
        mListeners.addListener(listener)
    }

    override fun removeListener(listener: AppMessagesManager.Listener) {
        mListeners.removeListener(listener)
    }

    override fun putMessage(message: AppMessage) {

        synchronized(messages) {

            if (messages.isNotEmpty()) {

                // A message with the same severity and text (ignoring case) is replaced by the new one
                var oldMessage = messages.firstOrNull { it.severity == message.severity && it.text.equals(message.text, true) }

                if (oldMessage != null) {

                    // Removing and then appending moves the replacement to the end. For example,
                    // [A(High, "Lost"), B] plus A'(High, "LOST") becomes [B, A'], and listeners
                    // get onAppMessageReplaced(A, A').
                    messages.remove(oldMessage)
                    messages.add(message)

                    notifyOnAppMessageReplaced(oldMessage, message)

                } else {

                    // No match, so the message is appended as a new entry.
                    messages.add(message)

                    notifyOnAppMessageAdded(message)
                }

            } else {

                messages.add(message)

                notifyOnAppMessageAdded(message)
            }
        }

        // Checked outside the lock. Every High message triggers the notification, including one
        // that replaced an earlier message.
        if(message.severity == AppMessage.Severity.High) {
            showSystemNotification()
        }
    }
}
