package de.torralix.fleetbutler.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BaseActivity;
import de.torralix.fleetbutler.activities.RoutingActivity;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AccountHelper;
import de.torralix.fleetbutler.helper.AcknowledgementHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.ErrorTrackingHelper;
import de.torralix.fleetbutler.helper.LicenseCheckHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.AttributeError;
import de.torralix.fleetbutler_sdk.models.EnumErrorReason;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;
import de.torralix.fleetbutler_sdk.models.ValidationError;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns API failures into feedback on the Activity it was created with. The context is held weakly
 * so a pending request does not keep a finished Activity alive. UI handling is skipped once the
 * context is gone or is not an Activity.
 */
public class BasicCallback<T> extends Callback<T> {

    private final WeakReference<Context> mContext;

    public BasicCallback(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public void failure(Error error, JSONObject errorResponse){
        super.failure(error, errorResponse);
        // The not-authenticated check runs for every failure, with or without a response body, and
        // does not change what is shown below.
        handleNotAuthenticatedError(error);

        if(errorResponse != null){
            Log.e(getClass().getName(), errorResponse.toString());
            ValidationError validationError = ValidationError.fromJSON(errorResponse.toString());
            if(validationError != null){
                // Order matters here. A resolve URL wins over everything. An UNKNOWN error with a
                // message is only reported to error tracking, not shown. Reason and message
                // handling come next, and the generic error appears only when none of these
                // applies.
                if(handleValidationErrorWithResolveUrl(validationError)){
                    //do nothing here
                } else if(error.equals(Error.UNKNOWN) && validationError.errorMessage != null){
                    //unexpected server error -> report to error tracking
                    ErrorTrackingHelper.captureMessage(validationError.errorMessage);
                } else if(!handleValidationError(validationError)) {
                    fallbackError(error, errorResponse);
                }
            } else {
                // A body that does not parse as a ValidationError gets the generic handling with
                // the raw body.
                fallbackError(error, errorResponse);
            }
        } else {
            fallbackError(error, null);
        }
    }

    /**
     * If no team is selected, the user is not authenticated. To check this, request a teams list
     * and show the not-authenticated error in case of an empty response.
     *
     * @param error error
     */
    protected void handleNotAuthenticatedError(Error error){
        // Starts a separate teams request. Its result only matters if the context is still an
        // Activity when it returns.
        if(error == Error.NOT_AUTHENTICATED) {
            // not authenticated -> no team was selected -> check if teams exists
            Api.getInstance().getTeams(mContext.get(), new Callback<TeamsResponse>() {
                @Override
                public void success(TeamsResponse data) {
                    Context context = mContext.get();
                    if (context instanceof Activity) {
                        // A missing or empty teams list means no team can be selected, so the user
                        // counts as not authenticated.
                        if(data.teams == null || data.teams.size() == 0){
                            ErrorHelper.showNotAuthenticatedError((Activity) context);
                        }
                    }
                }

                @Override
                public void failure(Error error, JSONObject errorResponse) {
                    Context context = mContext.get();
                    if (context instanceof Activity) {
                        if(errorResponse != null) {
                            ValidationError validationError = ValidationError.fromJSON(errorResponse.toString());
                            // Only AUTHORIZATION_FAILED signs out without further prompts. Any
                            // other failure of the teams request is ignored.
                            if (validationError != null && validationError.reason == EnumErrorReason.AUTHORIZATION_FAILED) {
                                AccountHelper.signOut((Activity) context, false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handle validation errors and show the message or call required activities.
     *
     * @param validationError ValidationError to check for the errorMessage and the reason.
     * @return Boolean True, if the error was successfully handled, False otherwise.
     */
    protected boolean handleValidationError(ValidationError validationError) {
        Context context = mContext.get();
        // Returning false without an Activity lets failure() fall back to fallbackError, which
        // also accepts a plain Context.
        if(!(context instanceof Activity)){
            return false;
        }

        // Listed reasons return true even when nothing is shown, such as MUST_BE_DRIVER without a
        // suggested team. Unlisted reasons fall through to the message checks.
        if(validationError.reason != null) {
            //handle validation error by reasons
            switch(validationError.reason){
                case HAS_NOT_VALID_LICENSE:
                    //check the license state
                    showLicenseCheckNotice((Activity) context);

                    return true;

                case HAS_NOT_COMPLETE_PROFILE:
                case HAS_NOT_DRIVER_CUSTOMER_DATA:
                    //ask to complete the profile
                    showAccountCompletionNotice((Activity) context);

                    return true;

                case HAS_NOT_DRIVER_PAYMENT_DATA:
                    //ask to complete the payment data
                    showPaymentCompletionNotice((Activity) context);

                    return true;

                case MUST_BE_DRIVER:
                    //switch team if suggested team is not NULL
                    if(validationError.suggestedTeam != null) {
                        switchToSuggestedTeam(validationError.suggestedTeam);
                    }
                    return true;

                case CONFIRMATION_ERROR:
                    handleConfirmationError((Activity) context, validationError);

                    return true;
            }
        }

        // A non-empty message takes priority over per-attribute errors, and an empty message
        // counts as missing.
        if(validationError.errorMessage != null && !validationError.errorMessage.isEmpty()) {
            //show error message
            ErrorHelper.onApiError((Activity) context, validationError.errorMessage);

            return true;
        } else if(validationError.errors != null && validationError.errors.size() > 0) {
            //show the errors
            this.attributeErrors((Activity) context, validationError.errors);

            return true;
        }

        return false;
    }

    /**
     * Switches the teams, using the API and restarts the app by calling {@link RoutingActivity}
     * and finishing the current context.
     *
     * @param team The team that is suggested.
     */
    protected void switchToSuggestedTeam(Team team) {
        Context context = mContext.get();
        if(!(context instanceof Activity)){
            return;
        }

        // The team is stored before the restart. RoutingActivity is then started and the current
        // Activity finished.
        Api.getInstance().setSelectedTeam(context, team);
        //restart the app
        Intent intent = new Intent(context, RoutingActivity.class);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    private void showLicenseCheckNotice(Activity activity) {
        LicenseCheckHelper.checkLatestState(activity);
    }

    private void showAccountCompletionNotice(Activity activity) {
        //show snackbar for opening profile
        AcknowledgementHelper.showSnackbarAction(
                activity,
                activity.getString(R.string.confirm_booking_complete_profile_error),
                activity.getString(R.string.common_edit),
                view -> {
                    //open account activity to complete user's profile
                    Intent intent = AccountHelper.getAccountIntent(activity);
                    // SINGLE_TOP reuses the account screen if it is already on top instead of
                    // stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    // The transition override follows startActivity so it applies to this launch.
                    ActivityExtensionKt.overridePendingTransitionOpen(activity, R.anim.slide_from_right, R.anim.hold);
                }
        );
    }

    private void showPaymentCompletionNotice(Activity activity){
        //show snackbar for opening the payment data
        AcknowledgementHelper.showSnackbarAction(
                activity,
                activity.getString(R.string.confirm_booking_complete_payment_data_error),
                activity.getString(R.string.common_edit),
                view -> {
                    //open activity to complete user's payment data
                    AccountHelper.openPaymentConfiguration(activity);
                }
        );
    }

    private void handleConfirmationError(Activity activity, ValidationError validationError) {
        if(activity instanceof BaseActivity.ConfirmationErrorListener) {
            ((BaseActivity.ConfirmationErrorListener) activity).onConfirmationError(validationError);
        }
    }

    private void attributeErrors(Activity activity, List<AttributeError> errors) {
        StringBuilder builder = new StringBuilder();

        // Each message goes on its own line, and attributes without messages are skipped. For
        // ["a","b"] and ["c"] the text is "a\nb\nc" after trim removes the trailing newline.
        for(AttributeError error : errors) {
            if(error.messages != null) {
                builder.append(TextUtils.join("\n", error.messages)).append("\n");
            }
        }

        //show errors
        ErrorHelper.onApiError(activity, builder.toString().trim());
    }

    /**
     * fallback if everything else is null or cannot be handled
     *
     * @param error error
     * @param errorResponse {@link JSONObject} response
     */
    protected void fallbackError(Error error, JSONObject errorResponse) {
        Context context = mContext.get();
        // Any other context, including null once the weak reference is cleared, goes to the
        // Context overload as is.
        if(context instanceof Activity){
            ErrorHelper.onApiError((Activity) context, error, errorResponse);
        } else {
            ErrorHelper.onApiError(context, error, errorResponse);
        }
    }

    /**
     * Handle a validation error with a resolveHref by opening it in a Chrome tab.
     *
     * @param validationError {@link ValidationError}
     * @return true if the href is redirecting the browser, false else
     */
    protected boolean handleValidationErrorWithResolveUrl(ValidationError validationError) {
        // Any non-null resolveHref counts as handled, even if the context has been cleared.
        if(validationError.resolveHref != null){
            WebRoutesHelper.openUrlInChromeTab(mContext.get(), validationError.resolveHref, true, false, true);

            return true;
        }

        return false;
    }
}
