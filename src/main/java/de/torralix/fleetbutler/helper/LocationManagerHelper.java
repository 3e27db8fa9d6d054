/*
 * Wraps the platform LocationManager for two reads: requestLastKnownLocation picks the newest
 * cached fix over all enabled providers, and requestSingleUpdate returns that cached fix at once
 * while registering a one-shot listener that ends on the first fix, loss of its provider or a
 * 15-second timeout. Both refuse to read without fine or coarse permission. The other methods
 * convert between Android and SDK locations, narrowing coordinates to float, and build
 * LatLngBounds around a point, either in metres through SphericalUtil or in plain degrees.
 */
package de.torralix.fleetbutler.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import de.torralix.fleetbutler_sdk.models.EnumLocationKind;
import de.torralix.fleetbutler_sdk.models.Location;

/**
 * Reads the device location through the platform LocationManager (last known and single fresh
 * fixes), converts between Android and SDK locations and builds bounds around a position.
 */
public class LocationManagerHelper {

    private static final String TAG = "LocationManagerHelper";

    /**
     * How long a single update may take before onReadLocationTimeout.
     */
    private static final long SINGLE_UPDATE_TIMEOUT_MILLIS = 15000;

    /**
     * When requestSingleUpdate cannot start, onReadLocationFailed is called at once on the
     * caller's thread; after a started request, the outcome arrives on the main thread.
     */
    public interface LocationCallback {
        void onNewLocationAvailable(Location location);

        void onReadLocationTimeout();

        void onReadLocationFailed();
    }

    /**
     * Asks for one fresh fix, delivered to the callback on the main thread (or a timeout or
     * failure). Returns the last known location at once, or null, as a position to go on with.
     */
    public static android.location.Location requestSingleUpdate(Context context, final LocationCallback callback) {
        // A missing context or permission fails at once and returns null, without even the last
        // known location.
        if (context == null || !hasLocationPermission(context)) {
            if (callback != null) {
                callback.onReadLocationFailed();
            }
            return null;
        }
        // Read before the request so the return value never waits for the fresh fix.
        final android.location.Location lastKnownLocation = requestLastKnownLocation(context);

        // The manager may be null here; getEnabledProvider then returns null and the request fails
        // below.
        final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        final String provider = getEnabledProvider(locationManager);
        if (provider == null) {
            if (callback != null) {
                callback.onReadLocationFailed();
            }
            return lastKnownLocation;
        }

        // Carries only the timeout, so removeCallbacksAndMessages(null) cancels exactly that.
        final Handler handler = new Handler(Looper.getMainLooper());
        final LocationListener listener = new LocationListener() {
            // Listener methods and the timeout all run on the main looper, so this plain flag
            // needs no locking; it lets only the first fix or provider loss reach the callback.
            private boolean mDone = false;

            @Override
            public void onLocationChanged(@NonNull android.location.Location location) {
                if (mDone) {
                    return;
                }
                mDone = true;
                // Cancels the pending timeout so onReadLocationTimeout never follows a delivered
                // fix.
                handler.removeCallbacksAndMessages(null);
                locationManager.removeUpdates(this);
                if (callback != null) {
                    callback.onNewLocationAvailable(getSdkLocationFromAndroidLocation(location));
                }
            }

            @Override
            public void onProviderDisabled(@NonNull String disabledProvider) {
                // Loss of any other provider is ignored, e.g. the network provider turning off
                // while GPS is in use.
                if (mDone || !disabledProvider.equals(provider)) {
                    return;
                }
                mDone = true;
                handler.removeCallbacksAndMessages(null);
                locationManager.removeUpdates(this);
                if (callback != null) {
                    callback.onReadLocationFailed();
                }
            }
        };

        try {
            // Zero minimum time and distance ask for the first fix as soon as possible, delivered
            // on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Location update could not be requested", e);
            if (callback != null) {
                callback.onReadLocationFailed();
            }
            return lastKnownLocation;
        }

        // The timeout does not set the listener's flag; removing the listener is what ends the
        // request.
        handler.postDelayed(() -> {
            locationManager.removeUpdates(listener);
            if (callback != null) {
                callback.onReadLocationTimeout();
            }
        }, SINGLE_UPDATE_TIMEOUT_MILLIS);

        return lastKnownLocation;
    }

    /**
     * The most recent last known location of all providers, or null without permission or fix.
     */
    public static android.location.Location requestLastKnownLocation(Context context) {
        if (context == null || !hasLocationPermission(context)) {
            return null;
        }
        final LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        // Newest by fix time wins, not best accuracy: a GPS fix at time 100 loses to a network fix
        // at time 200; on equal times the earlier provider stays.
        android.location.Location bestLocation = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                final android.location.Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                    bestLocation = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "No permission for the last known location", e);
            return null;
        }
        return bestLocation;
    }

    public static Location getSdkLocationFromAndroidLocation(android.location.Location androidLocation) {
        if (androidLocation == null) {
            return null;
        }
        final Location location = new Location();
        // Marked LAST_KNOWN even for a fresh fix from requestSingleUpdate. The float cast limits
        // precision: near 50° the step is about 4e-6 degrees, under half a metre.
        location.kind = EnumLocationKind.LAST_KNOWN;
        location.lat = (float) androidLocation.getLatitude();
        location.lng = (float) androidLocation.getLongitude();
        return location;
    }

    /**
     * Null when the location or one of its coordinates is missing.
     */
    public static android.location.Location getAndroidLocationFromSdkLocation(Location location) {
        if (location == null || location.lat == null || location.lng == null) {
            return null;
        }
        // The provider name only labels the location; time, accuracy and altitude stay unset.
        final android.location.Location androidLocation = new android.location.Location(LocationManager.PASSIVE_PROVIDER);
        androidLocation.setLatitude(location.lat);
        androidLocation.setLongitude(location.lng);
        return androidLocation;
    }

    /**
     * Bounds whose corners lie the given distance (metres) from the centre, south-west and
     * north-east.
     */
    public static LatLngBounds getLocationBoundAroundLocation(LatLng center, double distanceInMeters) {
        if (center == null) {
            return null;
        }
        // Bearings 225 and 45 put the corners on the diagonals, so each side lies about
        // distance/√2 from the centre, e.g. 1000 m gives roughly 707 m north, south, east and
        // west.
        final LatLng southWest = SphericalUtil.computeOffset(center, distanceInMeters, 225);
        final LatLng northEast = SphericalUtil.computeOffset(center, distanceInMeters, 45);
        return new LatLngBounds(southWest, northEast);
    }

    /**
     * Bounds reaching the given number of degrees around the location in each direction, or null
     * without a location.
     */
    public static LatLngBounds getLocationBoundAroundLocation(Context context, android.location.Location location, double degrees) {
        if (location == null) {
            return null;
        }
        // The same degrees apply to latitude and longitude, so in metres the box is narrower
        // east-west than north-south away from the equator.
        final LatLng southWest = new LatLng(location.getLatitude() - degrees, location.getLongitude() - degrees);
        final LatLng northEast = new LatLng(location.getLatitude() + degrees, location.getLongitude() + degrees);
        return new LatLngBounds(southWest, northEast);
    }

    /**
     * True while neither the fine nor the coarse location permission is granted.
     */
    public static boolean isLocationPermissionNeeded(Activity activity) {
        // A null activity counts as still needing the permission.
        return activity == null || !hasLocationPermission(activity);
    }

    /**
     * The app's system settings page, where denied permissions can be granted.
     */
    public static Intent getPermissionSettingsIntent(Activity activity) {
        if (activity == null) {
            return null;
        }
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        return intent;
    }

    /**
     * Either permission is enough for every read in this class.
     */
    private static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * GPS first, then the network provider; null when neither is enabled.
     */
    private static String getEnabledProvider(LocationManager locationManager) {
        // GPS wins whenever it is on, even when the network provider would answer sooner.
        if (locationManager == null) {
            return null;
        }
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }
}
