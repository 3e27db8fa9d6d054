// Stand-in for the push provider's messaging service (a push message needs Play services and a push server): delivers a message's data to the app as a tapped push notification does.
package standins.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import de.torralix.fleetbutler.R;

import java.util.Map;

/**
 * A message is posted as a notification on the remote notifications channel. Its tap starts
 * RoutingActivity with the message's data as string extras (action, booking_id, carpool_id,
 * team_id, internal_url), which Routing hands on to the dashboard.
 */
public final class PushMessages {

    private static int sNextNotificationId = 1000;

    private PushMessages() {
    }

    /**
     * The intent a tap on the message's notification starts.
     */
    public static Intent getOpenIntent(Context context, Map<String, String> data) {
        // The app's entry for links and messages, named as the app's manifest declares it.
        Intent intent = new Intent().setClassName(context, "de.torralix.fleetbutler.activities.RoutingActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return intent;
    }

    /**
     * Posts the message and returns the id of its notification.
     */
    public static int deliver(Context context, String title, String body, Map<String, String> data) {
        int notificationId = sNextNotificationId++;
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, getOpenIntent(context, data),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, "REMOTE_NOTIFICATIONS_CHANNEL")
                .setSmallIcon(R.drawable.ic_outline_notifications_white_24)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
        return notificationId;
    }
}
