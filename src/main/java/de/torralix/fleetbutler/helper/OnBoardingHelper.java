/*
 * Keeps one boolean flag per onboarding view in a private SharedPreferences file. Each flag starts
 * false, and the setters only ever write true, so a marked view stays marked. All four public
 * methods go through setShowed and getShowed, which do nothing or return false for a null context.
 */
package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which onboarding views (create PIN, notification permission) were shown already.
 */
public class OnBoardingHelper {

    private static final String PREFERENCES_ON_BOARDING = "PREFERENCES_ON_BOARDING";
    /**
     * These strings are the stored key names, so renaming one makes flags already saved read as
     * false again.
     */
    private static final String KEY_CREATE_PIN_VIEW_SHOWED = "KEY_CREATE_PIN_VIEW_SHOWED";
    private static final String KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED = "KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED";

    public static void setCreatePinViewShowed(Context context) {
        setShowed(context, KEY_CREATE_PIN_VIEW_SHOWED);
    }

    /**
     * False until setCreatePinViewShowed ran, and for a null context.
     */
    public static boolean getCreatePinViewShowedStatus(Context context) {
        return getShowed(context, KEY_CREATE_PIN_VIEW_SHOWED);
    }

    public static void setNotificationPermissionViewShowed(Context context) {
        setShowed(context, KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED);
    }

    public static boolean getNotificationPermissionViewShowedStatus(Context context) {
        return getShowed(context, KEY_NOTIFICATION_PERMISSION_VIEW_SHOWED);
    }

    private static void setShowed(Context context, String key) {
        if (context == null) {
            return;
        }
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate getShowed already sees true.
        getPreferences(context).edit().putBoolean(key, true).apply();
    }

    private static boolean getShowed(Context context, String key) {
        // The null check comes first so getPreferences never receives a null context; a key never
        // written reads as false.
        return context != null && getPreferences(context).getBoolean(key, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_ON_BOARDING, Context.MODE_PRIVATE);
    }
}
