/*
 * Decides whether the app must still ask for the notification permission, opens the screen that
 * asks for it, and registers the app's two notification channels. The permission check and the
 * request are separate calls. The check reports whether a request is needed, and the caller then
 * passes an activity to start the request screen. Channel registration is independent of both and
 * uses the two channel IDs declared here.
 */
package de.torralix.fleetbutler.helper

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.NotificationPermissionActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen

class NotificationsHelper {

    companion object {

        const val CAR_CONNECTION_NOTIFICATIONS_CHANNEL = "CAR_CONNECTION_NOTIFICATIONS_CHANNEL"
        const val REMOTE_NOTIFICATIONS_CHANNEL = "REMOTE_NOTIFICATIONS_CHANNEL"

        /**
         * Returns true only when a context is given, the device runs Android 13 (TIRAMISU) or
         * later, and POST_NOTIFICATIONS is not granted; a null context or an older Android version
         * yields false, so the caller skips the request.
         */
        @JvmStatic
        fun checkIfNeedsNotificationPermission(context: Context?): Boolean {
            // Check for notification permission
            return if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                // The when compares the constant against the check result, so the first branch
                // matches only on PERMISSION_GRANTED and every other result falls to else.
                when (PackageManager.PERMISSION_GRANTED) {
                    ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) -> {
                        // Notification Permission present
                        false
                    }
                    else -> {
                        true
                    }
                }
            } else {
                // We don't need the notification permission on Android versions older than tiramisu
                false
            }
        }

        /**
         * Starts NotificationPermissionActivity with a slide-from-bottom transition and returns
         * true at once, without waiting for the user's decision.
         */
        @JvmStatic
        fun requestPermissions(activity: Activity): Boolean {
            val intent = Intent(activity, NotificationPermissionActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
            return true
        }

        @JvmStatic
        fun createNotificationChannels(context: Context?) {
            // A null context skips channel registration without any error.
            if (context == null) return
            // If the service lookup yields null nothing is registered; otherwise the
            // car-connection channel gets low importance and the remote channel high importance.
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.let {
                // Channel for notifications about the car connection
                val notificationChannelCarStatusChange = NotificationChannel(
                    CAR_CONNECTION_NOTIFICATIONS_CHANNEL,
                    context.getString(R.string.notification_channel_car_connection_title),
                    NotificationManager.IMPORTANCE_LOW
                )

                // Channel for remote notifications
                val remoteNotificationChannelCarStatusChange = NotificationChannel(
                    REMOTE_NOTIFICATIONS_CHANNEL,
                    context.getString(R.string.notification_channel_remote_notifications_title),
                    NotificationManager.IMPORTANCE_HIGH
                )

                // Both channels go to the system in one call; registering an ID that already
                // exists does not reset the importance the user has chosen for it.
                val channels = ArrayList<NotificationChannel>()
                channels.add(notificationChannelCarStatusChange)
                channels.add(remoteNotificationChannelCarStatusChange)
                notificationManager.createNotificationChannels(channels)
            }
        }
    }
}
