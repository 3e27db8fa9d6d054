package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the device the app runs on, for logs.
 */
public class ContextDataHelper {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * The version code of the installed Google Play services, or null when they are missing.
     */
    public static Long getDevicePlayServicesVersion(Context context) {
        if (context == null) {
            return null;
        }
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
