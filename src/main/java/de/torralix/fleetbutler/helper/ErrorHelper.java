package de.torralix.fleetbutler.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.ValidationError;

import org.json.JSONObject;

/**
 * Shows API and generic errors. A plain error is a red Alerter banner on the activity; errors the
 * user has to acknowledge are dialogs. Without an activity the message becomes a Toast. Nothing is
 * shown on an activity that is finishing or destroyed.
 */
public class ErrorHelper {

    private ErrorHelper() {}

    public static void onApiError(Activity activity, String message) {
        onApiError(activity, message, false);
    }

    /**
     * @param showAsDialog true shows a dialog the user has to close, false a banner that hides
     *                     itself.
     */
    public static void onApiError(Activity activity, String message, boolean showAsDialog) {
        if (ActivityExtensionKt.isNoMoreValid(activity) || TextUtils.isEmpty(message)) {
            return;
        }
        if (showAsDialog) {
            showErrorDialog(activity, activity.getString(R.string.common_error_title), message);
        } else {
            AcknowledgementHelper.showAcknowledgement(activity, message, null, AcknowledgementHelper.EnumAlertContext.FAILURE);
        }
    }

    /**
     * An activity context gets the banner; any other context a Toast.
     */
    public static void onApiError(Context context, String message) {
        if (context instanceof Activity) {
            onApiError((Activity) context, message);
        } else if (context != null && !TextUtils.isEmpty(message)) {
            AcknowledgementHelper.showToast(context, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * The message of the error body is shown when it has one, otherwise the text for the error
     * kind.
     */
    public static void onApiError(Activity activity, Callback.Error error, JSONObject errorResponse) {
        if (activity == null) {
            return;
        }
        onApiError(activity, getErrorMessage(activity, error, errorResponse));
    }

    public static void onApiError(Context context, Callback.Error error, JSONObject errorResponse) {
        if (context == null) {
            return;
        }
        onApiError(context, getErrorMessage(context, error, errorResponse));
    }

    /**
     * A dialog with the generic error title and one OK button.
     */
    public static void showError(Activity activity, String message) {
        if (ActivityExtensionKt.isNoMoreValid(activity) || TextUtils.isEmpty(message)) {
            return;
        }
        showErrorDialog(activity, activity.getString(R.string.common_error_title), message);
    }

    /**
     * The session is no longer valid for any team. The dialog cannot be cancelled; OK signs the
     * user out, which ends at the login screen.
     */
    public static void showNotAuthenticatedError(Activity activity) {
        if (ActivityExtensionKt.isNoMoreValid(activity)) {
            return;
        }
        new MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
                .setTitle(R.string.common_error_title)
                .setMessage(R.string.error_not_authenticated_message)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> AccountHelper.signOut(activity, false))
                .show();
    }

    /**
     * The vehicle could be reached neither over Bluetooth nor remotely. A soft error is a banner
     * that suggests another try; a hard error is a dialog that suggests calling support.
     */
    public static void showNoConnectionPossibleError(Activity activity, boolean isHardError) {
        if (ActivityExtensionKt.isNoMoreValid(activity)) {
            return;
        }
        if (isHardError) {
            showErrorDialog(activity, activity.getString(R.string.common_error_title),
                    activity.getString(R.string.common_error_no_connection_to_car_possible_info));
        } else {
            AcknowledgementHelper.showAcknowledgement(activity,
                    activity.getString(R.string.error_no_connection_to_car_retry_message), null,
                    AcknowledgementHelper.EnumAlertContext.WARNING);
        }
    }

    public static void showCallCustomerSupportError(Activity activity) {
        if (ActivityExtensionKt.isNoMoreValid(activity)) {
            return;
        }
        showErrorDialog(activity, activity.getString(R.string.common_error_title),
                activity.getString(R.string.error_call_customer_support_message));
    }

    /**
     * True when the server answered and refused the lock, as opposed to no connection, a missing
     * session or an unknown booking: the vehicle's own unit could not lock.
     */
    public static boolean lockProcessFailedBecauseOfClientError(Callback.Error error, JSONObject errorResponse) {
        return error == Callback.Error.VALIDATION_FAILED && errorResponse != null;
    }

    /**
     * For teams that require the user to be near the vehicle for a remote unlock, a refusal with a
     * message is that proximity check failing: its message is shown as a dialog and true returned.
     * Anything else returns false and is left to the generic handling.
     */
    public static boolean handleProximityError(Activity activity, Callback.Error error, JSONObject errorResponse) {
        if (error != Callback.Error.VALIDATION_FAILED || errorResponse == null || !TeamHelper.featureRequiresClientProximityForRemoteUnlock()) {
            return false;
        }
        ValidationError validationError = ValidationError.fromJSON(errorResponse.toString());
        if (validationError == null || TextUtils.isEmpty(validationError.errorMessage)) {
            return false;
        }
        onApiError(activity, validationError.errorMessage, true);
        return true;
    }

    /**
     * Null for a null error, so callers can tell an error state from a plain empty state.
     */
    public static String getErrorString(Context context, Callback.Error error) {
        if (context == null || error == null) {
            return null;
        }
        switch (error) {
            case NO_CONNECTION:
                return context.getString(R.string.error_no_connection_message);
            case NOT_AUTHENTICATED:
                return context.getString(R.string.error_not_authenticated_message);
            default:
                return context.getString(R.string.common_error_message);
        }
    }

    private static String getErrorMessage(Context context, Callback.Error error, JSONObject errorResponse) {
        if (errorResponse != null) {
            ValidationError validationError = ValidationError.fromJSON(errorResponse.toString());
            if (validationError != null && !TextUtils.isEmpty(validationError.errorMessage)) {
                return validationError.errorMessage;
            }
        }
        String message = getErrorString(context, error);
        return message != null ? message : context.getString(R.string.common_error_message);
    }

    private static AlertDialog showErrorDialog(Activity activity, String title, String message) {
        return new MaterialAlertDialogBuilder(activity, R.style.WhiteLabelAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
