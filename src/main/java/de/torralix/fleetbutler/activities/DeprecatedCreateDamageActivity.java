/*
 * Lets the user report a damage for the booking passed under ARGUMENT_BOOKING. Car bookings show
 * kind and location pickers and enable the report button once a kind is picked; other bookings
 * hide both pickers and enable it only while the description is non-empty. A photo can be taken
 * through ImageCaptureActivity and is resized and shown as a square. Submitting creates the
 * damage, uploads the photo if there is one, and closes with RESULT_OK; without a connection the
 * report is stored locally instead, while other errors keep the screen open for a retry.
 */
package de.torralix.fleetbutler.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.CarHelper;
import de.torralix.fleetbutler.helper.DeprecatedDamageHelper;
import de.torralix.fleetbutler.helper.ImageHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.EnumDamageKind;
import de.torralix.fleetbutler_sdk.models.EnumDamageLocation;
import de.torralix.fleetbutler_sdk.models.EnumVehicleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class DeprecatedCreateDamageActivity extends IndividualActivity {

    /**
     * Intent extra key for the Booking, read as a Parcelable in onCreate.
     */
    public static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";

    private Booking mBooking;

    private boolean mIsCarMode;
    /**
     * -1 means nothing chosen yet, which the single-choice dialogs show as no item checked.
     */
    private int mSelectedKindIndex = -1;
    private int mSelectedLocationIndex = -1;
    private TextView mKind;
    private TextView mLocation;
    private CharSequence[] mDamageKindNames;
    private CharSequence[] mDamageLocationNames;
    private EditText mDescription;
    private ImageView mImage;
    private CardView mCreateDamage;
    /**
     * Resized photo to upload; null until a capture succeeds and resizing returns a file.
     */
    private File mCurrentPhotoFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_damage);

        ActivityExtensionKt.setupToolbarWithHome(this);
        mBooking = getIntent().getParcelableExtra(ARGUMENT_BOOKING);
        // A missing booking or car yields a null vehicle type, which is passed to CarHelper.isCar
        // as is.
        EnumVehicleType bookingCarVehicleType = mBooking != null && mBooking.car != null ? mBooking.car.vehicleType : null;
        mIsCarMode = CarHelper.isCar(bookingCarVehicleType);

        // KIND
        mDamageKindNames = new String[PrintHelper.getAllDamageKindNames(this).size() - 1];
        // toArray fills the given array if it is large enough and otherwise returns a new one
        // sized to the list, so this holds every name the helper returns.
        mDamageKindNames = PrintHelper.getAllDamageKindNames(this).toArray(mDamageKindNames);
        mKind = findViewById(R.id.kind);
        // The dialog opens with the current choice checked and passes the picked index to the kind
        // listener.
        mKind.setOnClickListener(v -> new MaterialAlertDialogBuilder(DeprecatedCreateDamageActivity.this)
                .setSingleChoiceItems(mDamageKindNames, mSelectedKindIndex, getDamageKindDialogOnClickListener())
                .show());

        // LOCATION
        mDamageLocationNames = new String[PrintHelper.getAllDamageLocationNames(this).size()];
        mDamageLocationNames = PrintHelper.getAllDamageLocationNames(this).toArray(mDamageLocationNames);
        mLocation = findViewById(R.id.location);
        mLocation.setOnClickListener(v -> new MaterialAlertDialogBuilder(DeprecatedCreateDamageActivity.this)
                .setSingleChoiceItems(mDamageLocationNames, mSelectedLocationIndex, getDamageLocationDialogOnClickListener())
                .show());

        // IMAGE
        mImage = findViewById(R.id.image);
        // Tapping the image area starts the capture screen; its result comes back through
        // mImageCaptureActivityResultLauncher.
        findViewById(R.id.image_frame).setOnClickListener(v -> openCamera());

        // REPORT BUTTON
        mCreateDamage = findViewById(R.id.create);
        // Starts disabled; the kind listener enables it in car mode, the description watcher in
        // other modes.
        enableCreateDamageButton(false);
        mCreateDamage.setOnClickListener(v -> createDamage());

        // DESCRIPTION
        mDescription = findViewById(R.id.description);
        mDescription.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // In car mode the description is optional, so only non-car bookings tie the button
                // to the text.
                if (!mIsCarMode) {
                    enableCreateDamageButton(!mDescription.getText().toString().isEmpty());
                }
            }
        });

        // Runs last because it sets the hint on mDescription, which is assigned just above.
        setUIMode();
    }

    /**
     * Registered in a field initialiser so it exists before the activity is started, as the
     * activity result API requires.
     */
    private final ActivityResultLauncher<Intent> mImageCaptureActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only a successful result that carries data is used; the captured file is read
                // from the ARGUMENT_TAKEN_IMAGE extra.
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        // Hide the take photo hint
                        findViewById(R.id.take_photo_hint).setVisibility(View.GONE);
                        // Set the new image
                        mCurrentPhotoFile = ImageHelper.resizeImageFile(this, (File) intent.getSerializableExtra("ARGUMENT_TAKEN_IMAGE"), 1000);
                        // If resizing returns null the hint stays hidden and the previous image
                        // remains.
                        if (mCurrentPhotoFile != null) {
                            int displayWidth = PrintHelper.getDisplayWidth(this, true);
                            int padding = (int) (getResources().getDimension(R.dimen.material_horizontal_margin));
                            // Example: a display width that converts to 1080 px with a 48 px
                            // margin gives 1080 - 2*48 = 984 px for the view width and the square
                            // picture.
                            int size = PrintHelper.dpToPx(displayWidth) - padding * 2;
                            mImage.getLayoutParams().width = size;
                            mImage.requestLayout();
                            // Resize
                            PrintHelper.squarePicture(this, mCurrentPhotoFile, mImage, size);
                        }
                    }
                }
            }
    );

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "create_damage");
    }

    /**
     * Sets clickability and the card colour together: the critical button colour when enabled,
     * light gray when disabled.
     */
    private void enableCreateDamageButton(boolean enable) {
        mCreateDamage.setEnabled(enable);
        mCreateDamage.setCardBackgroundColor(ContextCompat.getColor(DeprecatedCreateDamageActivity.this, enable ? R.color.colorWhiteLabelCriticalButton : R.color.colorLightLightGray));
    }

    private DialogInterface.OnClickListener getDamageKindDialogOnClickListener() {
        return (dialogInterface, i) -> {
            // In car mode choosing a kind is what makes the report submittable.
            if (mIsCarMode) {
                enableCreateDamageButton(true);
            }
            mSelectedKindIndex = i;
            // The dialog index is stored first so the label shows the name at that index.
            mKind.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.create_damage_kind_button), mDamageKindNames[mSelectedKindIndex]));
            dialogInterface.dismiss();
        };
    }

    private DialogInterface.OnClickListener getDamageLocationDialogOnClickListener() {
        return (dialogInterface, i) -> {
            // Choosing a location never changes the button state.
            mSelectedLocationIndex = i;
            mLocation.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.create_damage_location_button), mDamageLocationNames[mSelectedLocationIndex]));
            dialogInterface.dismiss();
        };
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(this, ImageCaptureActivity.class);
        // Passes the damage-report text under ARGUMENT_CAMERA_PERMISSION_TEXT for the capture
        // screen's camera permission request.
        cameraIntent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT", getString(R.string.camera_permission_damage_report_info_text));
        mImageCaptureActivityResultLauncher.launch(cameraIntent);
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    private void createDamage() {
        // Without a booking id nothing is sent and the button keeps its state.
        if (mBooking.id == null) {
            return;
        }
        // The button is disabled and progress shown before the request so a second tap cannot
        // submit again; the failure path re-enables it.
        enableCreateDamageButton(false);
        showGlobalProgress();
        final String description = mDescription.getText().toString();

        final Api.ParamsForCreateDamagesForBookingBuilder paramsDamage = new Api.ParamsForCreateDamagesForBookingBuilder();
        if (mIsCarMode) {
            // Kind and location are sent only when their indexes map to an enum; a location left
            // at -1 is omitted when getDamageLocationEnum returns null for it.
            EnumDamageKind kind = PrintHelper.getDamageKindEnum(mSelectedKindIndex);
            if (kind != null) {
                paramsDamage.setKind(kind);
            }
            EnumDamageLocation location = PrintHelper.getDamageLocationEnum(mSelectedLocationIndex);
            if (location != null) {
                paramsDamage.setLocation(location);
            }
        } else {
            // Non-car bookings send no kind or location, only a title taken from
            // EnumDamageKind.OTHER.
            paramsDamage.setTitle(EnumDamageKind.OTHER.toString());
        }
        if (!description.isEmpty()) {
            paramsDamage.setDescription(description);
        }
        // The report time is the moment of submission.
        paramsDamage.setReportedAt(Calendar.getInstance());
        Api.getInstance().createDamagesForBooking(this, Integer.toString(mBooking.id), paramsDamage, new BasicCallback<Damage>(this) {
            @Override
            public void success(Damage response) {
                super.success(response);
                // The photo is uploaded only when there is one and the server returned an id;
                // otherwise the screen closes right away.
                if (mCurrentPhotoFile != null && response.id != null) {
                    try {
                        createImageForDamage(response);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        dismissGlobalProgress();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    dismissGlobalProgress();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject response) {
                super.failure(error, response);
                dismissGlobalProgress();
                // Without a connection the same params, photo and booking are stored locally and
                // the screen closes as on success.
                if (error.equals(Callback.Error.NO_CONNECTION)) {
                    DeprecatedDamageHelper.addLocalDamage(DeprecatedCreateDamageActivity.this, paramsDamage, mCurrentPhotoFile, mBooking);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // Any other error keeps the form filled and allows a retry.
                    enableCreateDamageButton(true);
                }
            }
        });
    }

    private void createImageForDamage(Damage damage) throws FileNotFoundException {
        if (damage.id == null) {
            return;
        }
        final Api.ParamsForAddImageToDamageBuilder paramsDamage = new Api.ParamsForAddImageToDamageBuilder();
        // A null photo leaves the file unset in the params.
        if (mCurrentPhotoFile != null) {
            paramsDamage.setFile(mCurrentPhotoFile);
        }
        Api.getInstance().addImageToDamage(this, Integer.toString(damage.id), paramsDamage, new BasicCallback<Damage>(this) {
            @Override
            public void finished() {
                super.finished();
                dismissGlobalProgress();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void setUIMode() {
        // Hide car values for non car bookings
        if (!mIsCarMode) {
            // Kind and location apply only to cars, so both rows are hidden and the description
            // takes a hint asking for a written description.
            View kindLayout = findViewById(R.id.kind_layout);
            View locationLayout = findViewById(R.id.location_layout);
            kindLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            mDescription.setHint(getString(R.string.create_damage_write_description_title));
        }
    }

}
