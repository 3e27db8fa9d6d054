package de.torralix.fleetbutler.helper;

import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sorts in-app user notifications: custom ones (free messages of the operator) and those that ask
 * the user to act before booking.
 */
public class UserNotificationsHelper {

    /**
     * The notifications the user has to act on.
     */
    private static final List<EnumAppUserNotificationName> ACTION_REQUIRED_NOTIFICATION_NAMES = Arrays.asList(
            EnumAppUserNotificationName.DRIVERS_LICENSE_VERIFICATION_NEEDED,
            EnumAppUserNotificationName.EMAIL_UNCONFIRMED,
            EnumAppUserNotificationName.NO_LICENSE_NUMBER,
            EnumAppUserNotificationName.PAYINS_NOT_CONFIGURED,
            EnumAppUserNotificationName.INCOMPLETE_DRIVERS_LOGS
    );

    /**
     * A remote notification without a known name is a custom one: its url is opened as it is.
     * Local notifications are never custom.
     */
    public static boolean isCustomNotification(AppUserNotification notification) {
        return notification != null
                && !(notification instanceof AppUserNotificationHelper.LocalAppUserNotification)
                && notification.name == null;
    }

    /**
     * The notifications (in their order) that ask the user to act; never null.
     */
    public static List<AppUserNotification> getActionRequiredNotificationsOnly(List<AppUserNotification> notifications) {
        final List<AppUserNotification> actionRequiredNotifications = new ArrayList<>();
        if (notifications == null) {
            return actionRequiredNotifications;
        }
        for (AppUserNotification notification : notifications) {
            if (notification != null && ACTION_REQUIRED_NOTIFICATION_NAMES.contains(notification.name)) {
                actionRequiredNotifications.add(notification);
            }
        }
        return actionRequiredNotifications;
    }
}
