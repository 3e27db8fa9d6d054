// Stand-in for the Places SDK's search screen: the Places versions the Maven registry serves lack
// Places.initialize(Context, String), so the Places part the app uses counts as not served, and the
// real search needs a device service that is not here. It must be declared in the app's manifest.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.os.Bundle;

/** Ends at once with RESULT_CANCELED: no place search service is available. */
public class AutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
