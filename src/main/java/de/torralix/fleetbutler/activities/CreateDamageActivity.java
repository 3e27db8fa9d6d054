/*
 * Screen for reporting a damage on a booking, at a location passed in the intent. The user picks a
 * damage kind from a single-choice dialog, types a description and takes a photo through
 * ImageCaptureActivity. The create button is enabled only once all three are present. Submitting
 * first creates the damage through the Api, then uploads the photo to the new damage, and closes
 * with RESULT_OK. If the create call fails for lack of a connection, the damage is stored locally
 * instead and the screen still closes with RESULT_OK.
 */
package de.torralix.fleetbutler.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import de.torralix.fleetbutler.helper.DamageHelper;
import de.torralix.fleetbutler.helper.ImageHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.ui.SquaredImageView;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Damage;
import de.torralix.fleetbutler_sdk.models.DamageLocation;
import de.torralix.fleetbutler_sdk.models.EnumDamageKind;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CreateDamageActivity extends FullscreenIndividualBluetoothConnectionAwareActivity {

    public static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";
    public static final String ARGUMENT_DAMAGE_LOCATION = "ARGUMENT_DAMAGE_LOCATION";

    /**
     * Index into mDamageKindNames of the chosen kind. -1 means none chosen yet: the dialog then
     * shows no item checked and the create button stays disabled.
     */
    int mSelectedKindIndex = -1;
    private CharSequence[] mDamageKindNames;
    private Booking mBooking;
    private DamageLocation mDamageLocation;
    private TextView mKind;
    private EditText mDescription;
    private SquaredImageView mImage;
    private CardView mCreateDamage;
    /**
     * Resized photo from the capture screen; null until a photo has been taken and resized
     * successfully.
     */
    private File mCurrentPhotoFile;

    /**
     * Creates a new activity with exchangeable content.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down
     *                           then this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set layout
        setContentView(R.layout.activity_create_damage);
        ActivityExtensionKt.setupToolbarWithHome(this);

        mBooking = getIntent().getParcelableExtra(ARGUMENT_BOOKING);
        mDamageLocation = getIntent().getParcelableExtra(ARGUMENT_DAMAGE_LOCATION);
        // After toArray, mDamageKindNames holds every name in list order, so a dialog index maps
        // back to a kind through PrintHelper.getDamageKindEnum.
        mDamageKindNames = new String[PrintHelper.getAllDamageKindNames(this).size() - 1];
        //noinspection SuspiciousToArrayCall
        mDamageKindNames = PrintHelper.getAllDamageKindNames(this).toArray(mDamageKindNames);
        mKind = findViewById(R.id.kind);
        // The dialog is rebuilt on each tap and pre-checks the current selection.
        mKind.setOnClickListener(view ->
                new MaterialAlertDialogBuilder(this)
                        .setSingleChoiceItems(mDamageKindNames, mSelectedKindIndex, getDamageKindDialogOnClickListener())
                        .show());
        TextView location = findViewById(R.id.location);
        // The location comes only from the intent extra and cannot be changed on this screen.
        location.setText(mDamageLocation.name);
        mImage = findViewById(R.id.image);
        View imageFrame = findViewById(R.id.image_frame);
        imageFrame.setOnClickListener(view -> openCamera());
        mCreateDamage = findViewById(R.id.create);
        mCreateDamage.setOnClickListener(view -> createDamage());
        mDescription = findViewById(R.id.description);
        // Only onTextChanged reacts. It re-evaluates the button on every keystroke, so clearing
        // the description disables it again.
        mDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleCreateDamageButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not in use
            }

            @Override
            public void afterTextChanged(Editable s) {
                // not in use
            }
        });
        // Runs once at start so the button begins disabled, since no kind, description or photo
        // exists yet.
        handleCreateDamageButtonState();
    }

    private void handleCreateDamageButtonState() {
        // All three inputs are required. For example, kind index 2 and a description but no photo
        // still leaves the button disabled.
        if (mSelectedKindIndex != -1 && !TextUtils.isEmpty(mDescription.getText().toString()) && mCurrentPhotoFile != null) {
            enableCreateDamageButton(true);
        } else {
            enableCreateDamageButton(false);
        }
    }

    private void enableCreateDamageButton(boolean enable) {
        mCreateDamage.setEnabled(enable);
        // The color follows the enabled state: critical-button color when enabled, light gray when
        // disabled.
        mCreateDamage.setCardBackgroundColor(ContextCompat.getColor(this, enable ? R.color.colorWhiteLabelCriticalButton : R.color.colorLightLightGray));
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "create_damage");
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

    private DialogInterface.OnClickListener getDamageKindDialogOnClickListener() {
        return (dialog, which) -> {
            mSelectedKindIndex = which;
            // which is a position in mDamageKindNames; the label becomes the button text, a colon,
            // then the chosen kind name.
            mKind.setText(String.format(Locale.getDefault(), "%s: %s", getString(R.string.create_damage_kind_button), mDamageKindNames[which]));
            dialog.dismiss();
            // Re-checked here because choosing a kind may be the last missing input.
            handleCreateDamageButtonState();
        };

    }

    private void createDamage() {
        // Without a booking id there is nothing to attach the damage to, so the tap is ignored and
        // the button state is left as it was.
        if (mBooking.id == null) return;
        // Disabling before the request stops further taps from sending a second create while this
        // one is pending. Only a failure other than no connection turns it back on.
        enableCreateDamageButton(false);
        showGlobalProgress();
        String description = mDescription.getText().toString();
        Api.ParamsForCreateDamagesForBookingBuilder damageBuilder = new Api.ParamsForCreateDamagesForBookingBuilder();
        // The kind is set only when the index maps to an enum value; otherwise the request is
        // still sent without it.
        EnumDamageKind kind = PrintHelper.getDamageKindEnum(mSelectedKindIndex);
        if(kind != null) {
            damageBuilder.setKind(kind);
        }
        if (mDamageLocation != null) {
            damageBuilder.setLocationId(mDamageLocation.id);
        }
        if (!description.isEmpty()) {
            damageBuilder.setDescription(description);
        }
        // The report time is the device's current time at submission.
        damageBuilder.setReportedAt(Calendar.getInstance());
        Api.getInstance().createDamagesForBooking(this, Integer.toString(mBooking.id), damageBuilder, new BasicCallback<Damage>(this) {
            @Override
            public void success(Damage res) {
                super.success(res);
                // With a photo and a server id, the screen and its progress indicator stay up
                // until the image upload's finished callback closes them. Otherwise the screen
                // closes here.
                if (mCurrentPhotoFile != null && res.id != null) {
                    try {
                        createImageForDamage(res);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        dismissGlobalProgress();
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    dismissGlobalProgress();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject response) {
                super.failure(error, response);
                dismissGlobalProgress();
                // Offline case: the same builder, photo, booking and location go to
                // DamageHelper.addLocalDamage, and the caller sees RESULT_OK as for an online
                // report. Any other error keeps the screen open with the button enabled for
                // another try.
                if (error.equals(Callback.Error.NO_CONNECTION)) {
                    DamageHelper.addLocalDamage(CreateDamageActivity.this, damageBuilder, mCurrentPhotoFile, mBooking, mDamageLocation);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    enableCreateDamageButton(true);
                }
            }
        });
    }

    private void openCamera() {
        Intent intent = new Intent(this, ImageCaptureActivity.class);
        // Supplies the damage-report camera permission text as an extra to the capture screen.
        intent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT", getString(R.string.camera_permission_damage_report_info_text));
        mImageCaptureActivityResultLauncher.launch(intent);
        // The slide-in animation is applied right after launching the capture screen.
        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    /**
     * Registered in a field initializer so that registration happens while the activity is
     * constructed, which AndroidX requires to happen before the activity is started.
     */
    private final ActivityResultLauncher<Intent> mImageCaptureActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // The hint is hidden as soon as result data arrives, even if the resize
                        // below yields null.
                        findViewById(R.id.take_photo_hint).setVisibility(View.GONE);
                        // The taken file is read from the ARGUMENT_TAKEN_IMAGE extra and replaced
                        // by a resized copy from ImageHelper. A null result leaves the create
                        // button disabled.
                        mCurrentPhotoFile = ImageHelper.resizeImageFile(this, (File) data.getSerializableExtra("ARGUMENT_TAKEN_IMAGE"), 1000);
                        if (mCurrentPhotoFile != null) {
                            // The preview width is the display width in pixels minus the
                            // horizontal margin on both sides. For example, 1080 px with a 48 px
                            // margin gives 1080 - 96 = 984 px, used both as the view width and as
                            // the square size.
                            int matchWidth = PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true)) - ((int) getResources().getDimension(R.dimen.material_horizontal_margin) * 2);
                            (mImage.getLayoutParams()).width = matchWidth;
                            mImage.requestLayout();
                            PrintHelper.squarePicture(this, mCurrentPhotoFile, mImage, matchWidth);
                        }
                        handleCreateDamageButtonState();
                    }
                }
            });

    /**
     * Uploads the photo to the damage just created. The caller catches the declared
     * FileNotFoundException and closes the screen itself.
     */
    private void createImageForDamage(Damage createdDamage) throws FileNotFoundException {
        if (createdDamage.id == null) return;
        Api.ParamsForAddImageToDamageBuilder imageBuilder = new Api.ParamsForAddImageToDamageBuilder();
        if (mCurrentPhotoFile != null) {
            imageBuilder.setFile(mCurrentPhotoFile);
        }
        // Closing happens in finished, so the screen ends with RESULT_OK once the upload call
        // completes. The upload's outcome is not checked here.
        Api.getInstance().addImageToDamage(this, Integer.toString(createdDamage.id), imageBuilder, new BasicCallback<Damage>(this) {
            @Override
            public void finished() {
                super.finished();
                dismissGlobalProgress();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

}
