package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.CarFeaturesAdapter;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;

import java.util.ArrayList;

/**
 * Lists the car features passed in the launching intent. If no list was passed, the screen closes
 * at once.
 */
public class CarFeaturesActivity extends IndividualBluetoothConnectionAwareActivity {

    public static final String ARGUMENT_CAR_FEATURES = "ARGUMENT_CAR_FEATURES";

    /**
     * Creates a new activity with exchangeable content.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down
     *                           then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.activity_car_features);
        ActivityExtensionKt.setupToolbarWithHome(this);

        // The list is read without an element type. CarFeaturesAdapter gets whatever parcelables
        // the sender put under ARGUMENT_CAR_FEATURES.
        ArrayList carFeatures = getIntent().getParcelableArrayListExtra(ARGUMENT_CAR_FEATURES);
        if (carFeatures != null) {
            CarFeaturesAdapter adapter = new CarFeaturesAdapter(carFeatures);
            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Divider between items
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            // The divider takes the layout manager's orientation, so the two stay aligned. The
            // cast holds only while layoutManager is a LinearLayoutManager.
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), ((LinearLayoutManager) layoutManager).getOrientation()));
            recyclerView.setLayoutManager(layoutManager);
        } else {
            // We have no car features, so close
            finish();
        }


    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "car_features");
    }

    /**
     * Called when the user presses on the back button in the top bar (only if activity has toolbar, see {@link #onCreate(Bundle) onCreate}).
     * Closes the activity.
     *
     * @return always false
     */
    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }

}
