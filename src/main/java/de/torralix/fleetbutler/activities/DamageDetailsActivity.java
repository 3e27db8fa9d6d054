/*
 * Read-only view of one damage of a booking, both passed as parcelable extras; if either is
 * missing, the screen closes at once. The title, kind and location rows, each with its heading,
 * appear only when the value is present and CarHelper.isCar accepts the booked vehicle. The
 * description row depends only on its value. Only the first of the damage's images is loaded, as a
 * square sized to the screen width minus margins.
 */
package de.torralix.fleetbutler.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.CarHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.EnumVehicleType;
import de.torralix.fleetbutler_sdk.models.Image;

public class DamageDetailsActivity extends IndividualActivity {

    public static final String ARGUMENT_DAMAGE = "ARGUMENT_DAMAGE";
    public static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.activity_damage_details);
        ActivityExtensionKt.setupToolbarWithHome(this);
        // Both extras are required, and returning right after finishing skips all view setup.
        Damage damage = getIntent().getParcelableExtra(ARGUMENT_DAMAGE);
        if (damage == null) {
            overridePendingTransitionAndFinish();
            return;
        }
        Booking b = getIntent().getParcelableExtra(ARGUMENT_BOOKING);
        if (b == null) {
            overridePendingTransitionAndFinish();
            return;
        }
        // A booking without a car passes a null vehicle type to CarHelper.isCar.
        EnumVehicleType kind = b.car != null ? b.car.vehicleType : null;
        boolean isCar = CarHelper.isCar(kind);

        // Title
        final TextView title = findViewById(R.id.title);
        final TextView damageTitle = findViewById(R.id.damage_title);
        // Value and heading are shown or hidden together, so no empty heading remains.
        if (damage.title != null && isCar) {
            title.setVisibility(View.VISIBLE);
            damageTitle.setVisibility(View.VISIBLE);
            title.setText(PrintHelper.damageTitle(this, damage, true));
        } else {
            title.setVisibility(View.GONE);
            damageTitle.setVisibility(View.GONE);
        }

        // Kind
        final TextView kind1 = findViewById(R.id.kind);
        final TextView kindTitle1 = findViewById(R.id.kind_title);
        ((TextView) findViewById(R.id.kind)).setText(PrintHelper.damageKind(this, damage.kind));
        // The kind text was already set just above regardless of visibility; here it is set again
        // only when the row is shown.
        if (damage.kind != null && isCar) {
            kind1.setVisibility(View.VISIBLE);
            kindTitle1.setVisibility(View.VISIBLE);
            kind1.setText(PrintHelper.damageKind(this, damage.kind));
        } else {
            kind1.setVisibility(View.GONE);
            kindTitle1.setVisibility(View.GONE);
        }

        // Location
        final TextView location = findViewById(R.id.location);
        final TextView locationTitle = findViewById(R.id.location_title);
        if (damage.location != null && isCar) {
            location.setVisibility(View.VISIBLE);
            locationTitle.setVisibility(View.VISIBLE);
            location.setText(PrintHelper.damageLocation(this, damage.location));
        } else {
            location.setVisibility(View.GONE);
            locationTitle.setVisibility(View.GONE);
        }

        // Description
        final TextView description = findViewById(R.id.description);
        final TextView descriptionTitle = findViewById(R.id.description_title);
        // Unlike the rows above, the description is not limited to cars.
        if (damage.description != null) {
            description.setVisibility(View.VISIBLE);
            descriptionTitle.setVisibility(View.VISIBLE);
            description.setText(damage.description);
        } else {
            description.setVisibility(View.GONE);
            descriptionTitle.setVisibility(View.GONE);
        }

        // Image
        ImageView imageView = findViewById(R.id.image);
        // A null image list and an empty one both hide the image view.
        if (damage.images != null && damage.images.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            // Same width rule as on the damage creation screen: display width in pixels minus the
            // horizontal margin on both sides.
            int matchWidth = PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true)) - ((int) getResources().getDimension(R.dimen.material_horizontal_margin) * 2);
            (imageView.getLayoutParams()).width = matchWidth;
            imageView.requestLayout();
            // Only the first image is displayed; any further images are ignored.
            Image image = damage.images.get(0);
            // With a null url the view stays visible at its computed width, but no picture is
            // loaded.
            if (image.url != null) {
                PrintHelper.squarePicture(this, image.url, imageView, matchWidth, (ProgressBar) findViewById(R.id.progress), true);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }


    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "damage_details");
    }

    /**
     * Called when the user presses on the back button in the top bar (only if activity has toolbar, see {@link #onCreate(Bundle) onCreate}).
     * Closes the activity.
     *
     * @return always false
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Closes through overridePendingTransitionAndFinish, the same path used when an extra is
        // missing.
        overridePendingTransitionAndFinish();
        return false;
    }

}
