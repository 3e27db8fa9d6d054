package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.os.UserManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Works around framework classes that keep the first Context they are given in a static field,
 * which leaks an Activity when that first Context is one.
 */
public class MemoryLeakFixesHelper {

    private MemoryLeakFixesHelper() {}

    /**
     * UserManager.get caches the Context of its first caller. Calling it once here, at application
     * start, puts the application context into that cache. The method is hidden API: where it is
     * not reachable nothing happens.
     */
    public static void fixUserManager(Context context) {
        if (context == null) {
            return;
        }
        try {
            Method get = UserManager.class.getMethod("get", Context.class);
            get.invoke(null, context.getApplicationContext());
        } catch (Exception e) {
            Log.w(MemoryLeakFixesHelper.class.getSimpleName(), "UserManager fix not applied: " + e);
        }
    }
}
