/*
 * Sets up maps, places, the backend API client and logging helpers once when the process starts,
 * then counts started activities to tell foreground from background. onCreate runs each setup step
 * in a fixed order. Registering the application as its own lifecycle callbacks there lets the
 * started and stopped handlers share one counter, which isApplicationInForeground reads.
 */
package de.torralix.fleetbutler;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.libraries.places.api.Places;

import dagger.hilt.android.HiltAndroidApp;

import de.torralix.fleetbutler.helper.ApiHelper;
import de.torralix.fleetbutler.helper.ErrorTrackingHelper;
import de.torralix.fleetbutler.helper.MemoryLeakFixesHelper;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler.helper.RemoteLogHelper;
import de.torralix.fleetbutler.helper.SurveyHelper;
import de.torralix.fleetbutler_sdk.Api;

@HiltAndroidApp
public class FleetbutlerApplication extends Hilt_FleetbutlerApplication
        implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started and not yet stopped; only onActivityStarted and
     * onActivityStopped change it, and it starts at zero.
     */
    private int mActivityReferences = 0;

    static {
        // Runs once when the class loads, before onCreate, so AppCompat may load vector drawables
        // from resources from the first screen on.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, null);

        // Registered in onCreate, before any activity of the app starts, so the counter sees the
        // very first onActivityStarted.
        registerActivityLifecycleCallbacks(this);
        MemoryLeakFixesHelper.fixUserManager(this);
        NotificationsHelper.createNotificationChannels(this);

        ApiHelper.loadCustomBackend(this);
        Api.getInstance().init(this, true, null, null);


        // Joins the OS release, fixed app tags and the device maker and model with "; "
        // separators, e.g. maker X with model Y ends the string with "X Y".
        String userAgent = "Android " + Build.VERSION.RELEASE + "; " +
                "v203.6.9; " +
                "Build 101032; " +
                "flex; " +
                Build.MANUFACTURER + " " +
                Build.MODEL;
        Api.getInstance().setUserAgent(userAgent);

        // ANDROID_ID is read from secure settings and stored on the Api singleton as the device
        // fingerprint.
        String fingerPrint = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Api.getInstance().setDeviceFingerprint(fingerPrint);

        Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));

        ErrorTrackingHelper.init(this);
        RemoteLogHelper.init(this);
        SurveyHelper.init(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // The check comes before the increment. Trace: A starts (0 to 1, foreground logged), B
        // starts (1 to 2), A stops (2 to 1), B stops (background logged at 1, then 0).
        if (mActivityReferences == 0) {
            this.appEnteredForeground();
        }

        mActivityReferences++;
    }

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {
        // Checking for 1 before decrementing fires background exactly when the last started
        // activity stops.
        if (mActivityReferences == 1) {
            this.appEnteredBackground();
        }

        mActivityReferences--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    /**
     * True while at least one activity is between its start and stop callbacks.
     */
    public boolean isApplicationInForeground() {
        return mActivityReferences > 0;
    }

    private void appEnteredForeground() {
        // Logs the user agent set in onCreate each time the app returns to the foreground.
        log("📱 User Agent: " + Api.getInstance().getUserAgent());
    }

    private void appEnteredBackground() {
        log("appEnteredBackground()");
    }

    // Automatically adds class name and hashCode
    private void log(String message) {
        // Logs at DEBUG level; getClass() gives the runtime class name, and hashCode tells
        // instances apart in the remote log.
        RemoteLogHelper.log(Log.DEBUG, message, getClass().getSimpleName(), hashCode());
    }
}
