package de.torralix.fleetbutler.helper;

import android.app.Activity;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.models.User;

/**
 * Actions that in-app user notifications lead to.
 */
public class AppUserNotificationsActionsHelper {

    /**
     * Tells the user to confirm the e-mail address through the link sent to it. Without a user
     * or e-mail address the text names no address.
     */
    public static void showEmailConfirmationDialog(User user, Activity activity) {
        if (activity == null) {
            return;
        }
        final String email = user != null && user.email != null ? user.email : "";
        AcknowledgementHelper.showAlertDialog(activity,
                activity.getString(R.string.email_confirmation_dialog_title),
                activity.getString(R.string.email_confirmation_dialog_text, email));
    }
}
