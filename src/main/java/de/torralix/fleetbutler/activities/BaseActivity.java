/*
 * Common base for the app's activities. On create it hooks back handling on newer platforms,
 * records the screen for surveys, sets a light status bar, checks Play services and root status,
 * and builds a shared progress HUD. Subclasses must supply setScreenName and the exit transition,
 * which back and navigate-up use. Helpers adjust bottom margin or padding for button navigation,
 * size dialogs and toggle the HUD.
 */
package de.torralix.fleetbutler.activities;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.RootCheckHelper;
import de.torralix.fleetbutler.helper.SurveyHelper;
import de.torralix.fleetbutler_sdk.models.ValidationError;

public abstract class BaseActivity extends AppCompatActivity {

    private KProgressHUD mProgressHUD;
    /**
     * SurveyHelper gets this value on enter and on exit; it stays "no_screen_name" unless
     * setScreenName assigns it.
     */
    public String screenName = "no_screen_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On platforms above VANILLA_ICE_CREAM, back events are sent to onBackPressed, so
            // subclass overrides of it still decide what back does.
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    this::onBackPressed);
        }

        // setScreenName runs before enterScreen so the survey helper sees the subclass's name, not
        // the default.
        setScreenName();
        SurveyHelper.enterScreen(this, screenName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Setting this replaces every other system UI flag on the decor view with the light
            // status bar flag alone.
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }

        checkPlayServices();

        // The dialog is shown over the normal screen; setup below continues regardless.
        if (RootCheckHelper.isNotAllowedToRun(this)) {
            showRootedDeviceDialog();
        }

        mProgressHUD = ActivityExtensionKt.setupGlobalProgressView(this);
    }

    public void adjustBottomMargin(View view, int paddingInDp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        // The one-element array lets the listener store the original margin on the first inset
        // pass. Later passes then compute base plus extra instead of adding again, e.g. 16px base
        // plus 24dp stays the same on every dispatch.
        final Integer[] baseBottomMargin = {null};
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            // The extra space is added only when gesture navigation is off, that is with a button
            // navigation bar.
            if (!isGestureNavigationEnabledCompat(insets)) {
                int additionalMarginInPx = PrintHelper.dpToPx(paddingInDp);

                final ViewGroup.LayoutParams params = v.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    if (baseBottomMargin[0] == null) {
                        baseBottomMargin[0] = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
                    }
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = baseBottomMargin[0] + additionalMarginInPx;

                    v.setLayoutParams(params);
                }
            }

            // Passing the insets on keeps the view's default inset handling.
            return v.onApplyWindowInsets(insets);
        });
    }

    public void adjustBottomPadding(View view, int paddingInDp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        // The padding is captured once when the listener is set, so repeated inset passes reset it
        // to base plus extra rather than growing it.
        final int paddingBottom = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            if (!isGestureNavigationEnabledCompat(insets)) {
                int additionalPaddingInPx = PrintHelper.dpToPx(paddingInDp);

                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), paddingBottom + additionalPaddingInPx);
            }

            return v.onApplyWindowInsets(insets);
        });
    }

    protected void setDarkStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Only the light status bar bit is cleared; all other flags are kept.
            int newSystemUiFlags = getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(newSystemUiFlags);
        }
    }

    protected void setDialogHeight(AlertDialog dialog, int height) {
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        if (dialog.getWindow() != null) {
            // Copying the current attributes first means only the height changes.
            wmlp.copyFrom(dialog.getWindow().getAttributes());
            wmlp.height = height;
            dialog.getWindow().setAttributes(wmlp);
        }
    }

    protected void setDialogActivityWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = screenWidth;
        getWindow().setAttributes(layoutParams);
    }

    private void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(this, result, 12345);
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
    }

    private void showRootedDeviceDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);
        builder.setTitle(getString(R.string.rooted_android_device_alert_title));
        builder.setMessage(getString(R.string.rooted_android_device_alert_description))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.common_ok), (dialog, id) -> {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns true only if this call actually showed the HUD. It returns false if the activity is
     * no longer valid, there is no HUD, or it was already showing.
     */
    public boolean showGlobalProgress() {
        if (ActivityExtensionKt.isNoMoreValid(this)) return false;
        if (mProgressHUD != null && !mProgressHUD.isShowing()) {
            mProgressHUD.show();

            return true;
        }

        return false;
    }

    /**
     * Mirrors showGlobalProgress and returns true only if this call hid a visible HUD.
     */
    public boolean dismissGlobalProgress() {
        if (ActivityExtensionKt.isNoMoreValid(this)) return false;
        if (mProgressHUD != null && mProgressHUD.isShowing()) {
            mProgressHUD.dismiss();

            return true;
        }

        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        super.onSupportNavigateUp();
        // The subclass's exit transition is applied after the default up navigation, as
        // onBackPressed does.
        overridePendingTransitionExit();
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransitionExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SurveyHelper.exitScreen(this, screenName);
    }

    abstract void setScreenName();

    abstract void overridePendingTransitionExit();

    protected boolean isGestureNavigationEnabledCompat(WindowInsets windowInsets) {
        try {
            // A navigation_mode value of 2 is treated as gesture navigation; any other value is
            // not.
            int interactionMode = Settings.Secure.getInt(getContentResolver(), "navigation_mode");
            return interactionMode == 2;
        } catch (Settings.SettingNotFoundException e) {
            // Without the setting, a bottom gesture inset that differs from the stable bottom
            // inset counts as gesture navigation.
            return windowInsets.getSystemGestureInsets().bottom !=
                    windowInsets.getStableInsetBottom();
        }
    }

    /**
     * Callback that passes a ValidationError to the listener.
     */
    public interface ConfirmationErrorListener {
        void onConfirmationError(ValidationError error);
    }
}
