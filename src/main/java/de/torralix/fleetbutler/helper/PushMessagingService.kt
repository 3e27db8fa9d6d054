package de.torralix.fleetbutler.helper

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.RoutingActivity

/**
 * Receives the push messages and the device token. A message (a data message, its title and body
 * in its data) is posted on the remote notifications channel; its tap starts RoutingActivity with
 * the message's data as extras (action, booking_id, carpool_id, team_id, internal_url), which
 * Routing hands on to the dashboard.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val notificationId = nextNotificationId++
        val intent = Intent(this, RoutingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        message.data.forEach { (key, value) -> intent.putExtra(key, value) }
        val contentIntent = PendingIntent.getActivity(this, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, NotificationsHelper.REMOTE_NOTIFICATIONS_CHANNEL)
            .setSmallIcon(R.drawable.ic_outline_notifications_white_24)
            .setContentTitle(message.data["title"])
            .setContentText(message.data["body"])
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, notification)
    }

    override fun onNewToken(token: String) {
        PushHelper.setDeviceToken(applicationContext, token)
    }

    companion object {
        private var nextNotificationId = 1000
    }
}
