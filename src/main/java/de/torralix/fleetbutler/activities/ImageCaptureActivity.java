/*
 * Runs a one-shot capture and hands the outcome back to the caller as an activity result. onCreate
 * checks for a camera and for the camera permission, then capture starts either a scan request or
 * a preview photo. Each of the three registered launchers routes its answer to a handler that
 * either finishes with RESULT_OK and one extra or calls cancel. mIsQrCodeScan is read again in
 * every onCreate, even after re-creation, so a permission answer that arrives after re-creation
 * still makes capture choose the right mode.
 */
package de.torralix.fleetbutler.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;

/**
 * Takes a photo, or with "feature_qr_code_scan" scans a QR code, through the device's camera apps,
 * and returns it: the photo as a File in ARGUMENT_TAKEN_IMAGE, the code's text in
 * ARGUMENT_SCANNED_QR_CODE. Without a camera, without the camera permission, or when the user backs
 * out, the result is RESULT_CANCELED.
 */
public class ImageCaptureActivity extends BaseActivity {

    /**
     * The first three keys are read from the launching intent; ARGUMENT_SCANNED_QR_CODE and
     * ARGUMENT_TAKEN_IMAGE are written into the result intent.
     */
    public static final String ARGUMENT_INFO_TEXT = "info_text";
    public static final String ARGUMENT_FEATURE_QR_CODE_SCAN = "feature_qr_code_scan";
    public static final String ARGUMENT_CAMERA_PERMISSION_TEXT = "ARGUMENT_CAMERA_PERMISSION_TEXT";
    public static final String ARGUMENT_SCANNED_QR_CODE = "ARGUMENT_SCANNED_QR_CODE";
    public static final String ARGUMENT_TAKEN_IMAGE = "ARGUMENT_TAKEN_IMAGE";

    /**
     * The scan intent that barcode scanner apps answer, and the extras of its protocol.
     */
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_SCAN_MODE = "SCAN_MODE";
    private static final String EXTRA_PROMPT_MESSAGE = "PROMPT_MESSAGE";
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    private boolean mIsQrCodeScan;

    /**
     * The launchers are created as field initializers, because the result API only accepts
     * registration before the activity is started.
     */
    private final ActivityResultLauncher<String> mCameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    capture();
                } else {
                    showPermissionDeniedAndCancel();
                }
            });

    /**
     * The preview contract delivers the photo as a Bitmap, or null when no picture came back,
     * which onPictureTaken treats as a cancel.
     */
    private final ActivityResultLauncher<Void> mTakePictureLauncher = registerForActivityResult(
            new ActivityResultContracts.TakePicturePreview(),
            this::onPictureTaken);

    private final ActivityResultLauncher<Intent> mScanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onScanned);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as false, so the default mode is taking a photo.
        mIsQrCodeScan = getIntent().getBooleanExtra(ARGUMENT_FEATURE_QR_CODE_SCAN, false);

        // After a re-creation the launched request is still running and its result arrives here.
        if (savedInstanceState != null) {
            return;
        }

        // FEATURE_CAMERA_ANY accepts a front, back or external camera; a device with none of them
        // cancels at once.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            cancel();
            return;
        }

        // With the permission already granted, no prompt is shown and capture starts directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            mCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "image_capture");
    }

    @Override
    void overridePendingTransitionExit() {
        // The camera app's screen is the one the user sees.
    }

    private void capture() {
        try {
            if (mIsQrCodeScan) {
                Intent scanIntent = new Intent(ACTION_SCAN);
                // Limits the scanner app to QR codes.
                scanIntent.putExtra(EXTRA_SCAN_MODE, "QR_CODE_MODE");
                String infoText = getIntent().getStringExtra(ARGUMENT_INFO_TEXT);
                // isEmpty covers both null and "", so with no info text the scanner shows its own
                // prompt.
                if (!TextUtils.isEmpty(infoText)) {
                    scanIntent.putExtra(EXTRA_PROMPT_MESSAGE, infoText);
                }
                mScanLauncher.launch(scanIntent);
            } else {
                // The preview contract takes no input, so null is the only argument.
                mTakePictureLauncher.launch(null);
            }
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the scan or capture request; the activity then
            // cancels instead of crashing.
            Log.w(getClass().getSimpleName(), "No app to capture with: " + e.getMessage());
            cancel();
        }
    }

    private void onScanned(ActivityResult result) {
        Intent data = result.getData();
        String scannedCode = data != null ? data.getStringExtra(EXTRA_SCAN_RESULT) : null;
        // A RESULT_OK answer whose code is missing or empty still cancels, so the caller only sees
        // RESULT_OK with non-empty text.
        if (result.getResultCode() != RESULT_OK || TextUtils.isEmpty(scannedCode)) {
            cancel();
            return;
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra(ARGUMENT_SCANNED_QR_CODE, scannedCode);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * The photo is stored as a JPEG in the cache folder.
     */
    private void onPictureTaken(Bitmap picture) {
        if (picture == null) {
            cancel();
            return;
        }
        // The timestamp gives each capture its own name, for example
        // image_capture_1700000000000.jpg.
        File imageFile = new File(getCacheDir(), "image_capture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            // JPEG quality 90 on the 0 to 100 scale.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            Log.w(getClass().getSimpleName(), "Storing the photo failed: " + e.getMessage());
            cancel();
            return;
        }
        Intent resultIntent = new Intent();
        // File is Serializable, so the caller reads this extra back with getSerializableExtra.
        resultIntent.putExtra(ARGUMENT_TAKEN_IMAGE, imageFile);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Explains with the caller's text why the camera is needed, then cancels.
     */
    private void showPermissionDeniedAndCancel() {
        String permissionText = getIntent().getStringExtra(ARGUMENT_CAMERA_PERMISSION_TEXT);
        // Without caller text there is nothing to explain, so it cancels without a dialog.
        if (TextUtils.isEmpty(permissionText)) {
            cancel();
            return;
        }
        // OK, back and touching outside all end in the dismiss listener, so every way out of the
        // dialog leads to cancel.
        new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                .setMessage(permissionText)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> cancel())
                .show();
    }

    private void cancel() {
        // No data intent is set, so the caller gets RESULT_CANCELED with null data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
