package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.SharedPreferences;

import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.EnumAppUpdateAction;
import de.torralix.fleetbutler_sdk.models.User;

import java.util.Calendar;

public class AppUpdateHelper {
    private static final String PREFERENCES_APP_UPDATES = "PREFERENCES_APP_UPDATES";

    /**
     * Stores the current time in millis under the user id as text, e.g. user 42 gets key "42".
     * Without a current user or id, nothing is stored.
     */
    public static void setLastAppUpdateScreenShownDate(Context context) {
        // Saves the last shown date to preferences, keyed by user id
        User currentUser = Api.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.id == null){
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_APP_UPDATES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Integer.toString(currentUser.id), Calendar.getInstance().getTimeInMillis());
        editor.apply();
    }

    /**
     * Records nothing itself. The two-day wait runs from the last call to
     * setLastAppUpdateScreenShownDate.
     */
    public static boolean shouldShowAppUpdateScreen(
            Context context,
            boolean shouldHideSuggestingUpdates,
            EnumAppUpdateAction appUpdateAction
    ) {
        // Given the user and his current check state, should we show the app update screen?
        // A suggested update is shown again only after at least two days have passed.
        // Should show whenever app is forced.

        if(appUpdateAction == EnumAppUpdateAction.NOTHING){
            return false;
        }

        if (appUpdateAction == EnumAppUpdateAction.SUGGEST_UPDATE) {
            long lastAppUpdateScreenShownDate = getLastAppUpdateScreenShownDate(context);
            // A value of 0 means never shown for this user, or no current user, so the screen
            // shows at once. The hide flag suppresses only suggestions.
            return (lastAppUpdateScreenShownDate == 0 || CalendarHelper.daysPassed(lastAppUpdateScreenShownDate) >= 2) && !shouldHideSuggestingUpdates;
        }

        // A forced update ignores both the hide flag and the last shown date. Any other action
        // value gives false.
        return appUpdateAction == EnumAppUpdateAction.FORCE_UPDATE;
    }

    private static long getLastAppUpdateScreenShownDate(Context context) {
        // Either finds preferences for the user or returns 0, when user id can not be found or isn't set in preferences yet

        User currentUser = Api.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.id == null){
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_APP_UPDATES, Context.MODE_PRIVATE);
        return prefs.getLong(Integer.toString(currentUser.id), 0);
    }

}
