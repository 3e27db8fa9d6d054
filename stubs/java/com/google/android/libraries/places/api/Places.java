// Stand-in for the Places SDK's entry point (com.google.android.libraries.places.api.Places): the
// Places versions the Maven registry serves lack Places.initialize(Context, String), so this part
// counts as not served. Only the member the app calls is written here.
package com.google.android.libraries.places.api;

import android.content.Context;

/** Keeps the API key and application context the app initialises Places with. */
public final class Places {

    private static Context applicationContext;
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        apiKey = key;
    }
}
