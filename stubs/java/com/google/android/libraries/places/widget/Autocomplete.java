// Stand-in for the Places SDK's autocomplete entry point
// (com.google.android.libraries.places.widget.Autocomplete): the Places versions the Maven registry
// serves lack Places.initialize(Context, String), so the Places part the app uses counts as not
// served, and the real search needs a device service. Only the members the app calls are written.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intent for the place search screen ({@link AutocompleteActivity}) and reads the
 * chosen place from its result.
 */
public final class Autocomplete {

    public static final String EXTRA_MODE = "places.autocomplete.MODE";
    public static final String EXTRA_FIELDS = "places.autocomplete.FIELDS";
    public static final String EXTRA_INITIAL_QUERY = "places.autocomplete.INITIAL_QUERY";
    public static final String EXTRA_BIAS_BOUNDS = "places.autocomplete.BIAS_BOUNDS";
    public static final String EXTRA_PLACE = "places.autocomplete.PLACE";

    private Autocomplete() {
    }

    /** The place in a result intent, or null when it holds none. */
    @SuppressWarnings("deprecation")
    public static Place getPlaceFromIntent(Intent intent) {
        intent.setExtrasClassLoader(Place.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    public static final class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private RectangularBounds locationBias;
        private String initialQuery;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = new ArrayList<>(fields);
        }

        public IntentBuilder setLocationBias(RectangularBounds bounds) {
            this.locationBias = bounds;
            return this;
        }

        public IntentBuilder setInitialQuery(String query) {
            this.initialQuery = query;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode.name());
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            intent.putStringArrayListExtra(EXTRA_FIELDS, fieldNames);
            if (initialQuery != null) {
                intent.putExtra(EXTRA_INITIAL_QUERY, initialQuery);
            }
            if (locationBias != null) {
                intent.putExtra(EXTRA_BIAS_BOUNDS, new double[] {
                        locationBias.getSouthwest().latitude, locationBias.getSouthwest().longitude,
                        locationBias.getNortheast().latitude, locationBias.getNortheast().longitude});
            }
            return intent;
        }
    }
}
