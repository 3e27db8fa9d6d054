// Stand-in for the push provider (a push message needs Play services and a push server): builds the message the provider delivers (its data, title and body) and hands it to the app's messaging service, as the provider does; it posts nothing itself.
package standins.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

/**
 * A message is a data message: its data (action, booking_id, carpool_id, team_id, internal_url)
 * with its title and body, in the intent the provider delivers to the app's messaging service.
 */
public final class PushMessages {

    private PushMessages() {
    }

    /**
     * Hands the message to the app's messaging service, which posts its notification.
     */
    public static void deliver(FirebaseMessagingService service, String title, String body, Map<String, String> data) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        message.putExtra("title", title);
        message.putExtra("body", body);
        service.handleIntent(message);
    }
}
