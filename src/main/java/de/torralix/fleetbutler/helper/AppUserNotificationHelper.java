/*
 * Maps app user notifications to the screen or dialog that resolves them, and merges locally
 * created notifications into a server response before handing the list to a listener.
 * openUserNotification tests the notification name against a fixed chain of cases and reports
 * whether it acted. addLocalNotificationsIfNeeded appends a PIN setup entry when UserPinHelper
 * says one is needed, then calls exactly one listener method depending on whether the list has
 * entries. Local entries are LocalAppUserNotification objects, and their localType sets them apart
 * from server ones.
 */
package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.MyBookingsActivity;
import de.torralix.fleetbutler.activities.PayInSourcesActivity;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse;
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName;

import java.util.ArrayList;
import java.util.List;

public class AppUserNotificationHelper {

    /**
     * Returns true only when a branch started an action. Names are tested first, so a notification
     * with a matching name never reaches the mailto check, and any other name without a mailto url
     * returns false, leaving it to the caller.
     */
    public static boolean openUserNotification(Activity activity, AppUserNotification notification){
        if(activity == null || notification == null) {
            return false;
        }

        if(notification.name == EnumAppUserNotificationName.DRIVERS_LICENSE_VERIFICATION_EXPIRES_SOON
                || notification.name == EnumAppUserNotificationName.DRIVERS_LICENSE_VERIFICATION_NEEDED) {
            LicenseCheckHelper.checkLatestState(activity);
            return true;
        } else if (notification.name == EnumAppUserNotificationName.EMAIL_UNCONFIRMED) {
            AppUserNotificationsActionsHelper.showEmailConfirmationDialog(Api.getInstance().getCurrentUser(), activity);
            return true;
        } else if (notification.name == EnumAppUserNotificationName.NO_LICENSE_NUMBER) {
            Intent accountIntent = AccountHelper.getAccountIntent(activity);
            // The extra is keyed by a plain string literal, so the side that reads it must use the
            // same spelling.
            accountIntent.putExtra("ARGUMENT_SHOULD_OPEN_LICENSE_NUMBER_ENTRY", true);
            activity.startActivity(accountIntent);
            ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
            return true;
        } else if (notification.name == EnumAppUserNotificationName.INCOMPLETE_DRIVERS_LOGS) {
            Intent intent = new Intent(activity, MyBookingsActivity.class);
            intent.putExtra("argument_show_open_drivers_logs", true);
            activity.startActivity(intent);
            return true;
        } else if (notification.name == EnumAppUserNotificationName.PAYINS_NOT_CONFIGURED) {
            Intent intent = new Intent(activity, PayInSourcesActivity.class);
            activity.startActivity(intent);
            ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
            return true;
        } else if (notification.url != null && notification.url.startsWith("mailto")) {
            StaticRedirectsHelper.openHelpCenter(activity);
            return true;
        } else {
            return false;
        }
    }

    public interface OnEnrichRemoteNotificationsListener {
        void onEnrichingIsDone(List<AppUserNotification> notifications);
        void onNoNotificationsInHand();
    }

    /**
     * A null response is replaced by an empty one. The listener must be non-null, because one of
     * its two methods is always called directly before this returns.
     */
    public static void addLocalNotificationsIfNeeded(
            Context context,
            AppUserNotificationResponse remoteResponse,
            OnEnrichRemoteNotificationsListener listener
    ) {
        if(remoteResponse == null) {
            remoteResponse = new AppUserNotificationResponse();
        }

        AppUserNotificationResponse enrichedResponse = enrichRemoteNotificationWithLocalNotifications(context, remoteResponse);

        // For an empty remote list and no PIN needed, the list stays null or empty and
        // onNoNotificationsInHand runs. If a PIN is needed, the list gains one entry and
        // onEnrichingIsDone receives it.
        if (enrichedResponse.notifications != null && enrichedResponse.notifications.size() > 0) {
            listener.onEnrichingIsDone(enrichedResponse.notifications);
        } else {
            listener.onNoNotificationsInHand();
        }
    }

    /**
     * Notification created locally by the app, marked with a local notification type.
     */
    public static class LocalAppUserNotification extends AppUserNotification {
        /**
         * Set to CREATE_PIN for the entry added during enrichment. Server notifications are not
         * instances of this class, so they carry no localType.
         */
        public EnumLocalAppUserNotificationType localType;
    }

    /**
     * Types of locally created notifications.
     */
    public enum EnumLocalAppUserNotificationType {
        CREATE_PIN;
    }

    /**
     * Changes and returns the same response object, so the local entry is appended after the
     * remote ones in the caller's list.
     */
    private static AppUserNotificationResponse enrichRemoteNotificationWithLocalNotifications(Context context, AppUserNotificationResponse notificationResponse) {
        if(notificationResponse == null) {
            notificationResponse = new AppUserNotificationResponse();
        }
        if(UserPinHelper.isPinCreationNeeded(context)) {
            // The list is created only when a local entry may be added, so a response that had no
            // notifications gets one here.
            if(notificationResponse.notifications == null) {
                notificationResponse.notifications = new ArrayList<>();
            }
            // With a null context no entry is added, but the list created above remains, now
            // empty, which still leads to onNoNotificationsInHand.
            if (context != null) {
                LocalAppUserNotification localAppUserNotification = new LocalAppUserNotification();
                localAppUserNotification.title = context.getString(R.string.dashboard_notification_setup_pin_title);
                localAppUserNotification.message = context.getString(R.string.dashboard_notification_setup_pin_message);
                localAppUserNotification.localType = EnumLocalAppUserNotificationType.CREATE_PIN;
                notificationResponse.notifications.add(localAppUserNotification);
            }
        }
        return notificationResponse;
    }

}
