package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.KeyboardHelper;
import de.torralix.fleetbutler_sdk.models.Booking;

/**
 * Start of a booking whose vehicle has no hardware: the user reads the mileage off the vehicle and
 * confirms. Returns RESULT_OK with the entered mileage as ARGUMENT_MILEAGE (a float, absent when
 * nothing was entered); the caller then starts the booking remotely.
 */
public class StartBookingActivity extends ModalActivity {

    public static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";
    public static final String ARGUMENT_MILEAGE = "ARGUMENT_MILEAGE";

    private EditText mMileageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_booking);

        Booking booking = getIntent().getParcelableExtra(ARGUMENT_BOOKING);
        if (booking == null) {
            closeActivity();
            return;
        }

        mMileageInput = findViewById(R.id.mileage);

        Button startButton = findViewById(R.id.start_button);
        startButton.setOnClickListener(v -> startBooking());
        findViewById(R.id.close).setOnClickListener(v -> closeActivity());
    }

    private void startBooking() {
        String enteredMileage = mMileageInput.getText() != null ? mMileageInput.getText().toString().trim() : "";
        Intent resultIntent = new Intent();
        if (!TextUtils.isEmpty(enteredMileage)) {
            Float mileage = parseMileage(enteredMileage);
            if (mileage == null) {
                mMileageInput.setError(getString(R.string.start_booking_no_hardware_mileage_error));
                return;
            }
            resultIntent.putExtra(ARGUMENT_MILEAGE, mileage.floatValue());
        }
        KeyboardHelper.hideKeyboard(this, mMileageInput);
        setResult(RESULT_OK, resultIntent);
        overridePendingTransitionAndFinish();
    }

    /**
     * A mileage is a non-negative number; a decimal comma counts as a point.
     */
    private static Float parseMileage(String text) {
        try {
            float mileage = Float.parseFloat(text.replace(',', '.'));
            return mileage >= 0 ? mileage : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void closeActivity() {
        setResult(RESULT_CANCELED);
        overridePendingTransitionAndFinish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "start_booking");
    }
}
