/*
 * Turns a failed remote call into a UI reaction through the injected activity context.
 * handleRemoteError first starts an asynchronous team check for NOT_AUTHENTICATED errors. It then
 * parses the JSON body into a ValidationError and tries, in order: opening a resolve URL, tracking
 * the message of an UNKNOWN error, and reason-specific handling. Anything left unhandled,
 * including a missing or unparsable body, reaches the generic ErrorHelper display. Most specific
 * branches need the context to be an Activity and report false otherwise, which also leads to the
 * fallback.
 */
package de.torralix.fleetbutler.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import dagger.hilt.android.qualifiers.ActivityContext
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.ErrorTrackingHelper
import de.torralix.fleetbutler.helper.LicenseCheckHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.RemoteErrorWrapper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AttributeError
import de.torralix.fleetbutler_sdk.models.EnumErrorReason
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.TeamsResponse
import de.torralix.fleetbutler_sdk.models.ValidationError
import org.json.JSONObject
import javax.inject.Inject

class ErrorsHandler @Inject constructor(
    @ActivityContext val context: Context,
) : ErrorsHandlerSource {

    /**
     * A wrapper with a null error is ignored entirely.
     */
    override fun handleRemoteError(remoteErrorWrapper: RemoteErrorWrapper) {
        remoteErrorWrapper.error?.let { error ->
            handleNotAuthenticatedError(error)
            remoteErrorWrapper.json?.let { json ->
                Log.e(javaClass.name, json.toString())
                val validationError = ValidationError.fromJSON(json.toString())
                validationError?.let {
                    // A resolve URL takes precedence over any reason or message in the same error.
                    if (handleValidationErrorWithResolveUrl(validationError)) return
                    // An UNKNOWN error carrying a message is only reported to error tracking and
                    // never shown; without a message it falls through to the reason handling.
                    if (error === Callback.Error.UNKNOWN) {
                        validationError.errorMessage?.let { errorMessage ->
                            ErrorTrackingHelper.captureMessage(errorMessage)
                            return
                        }
                    }
                    if (handleValidationError(validationError)) return
                }
            }
            // Fallback Error
            fallbackError(error, remoteErrorWrapper.json)
        }
    }

    /**
     * Returns true once something was shown or done, so the caller can stop before the fallback.
     */
    private fun handleValidationError(validationError: ValidationError): Boolean {
        val activity = (context as? Activity) ?: return false
        validationError.reason?.let { reason ->
            when (reason) {
                EnumErrorReason.HAS_NOT_VALID_LICENSE -> showLicenseCheckNotice(activity)
                EnumErrorReason.HAS_NOT_DRIVER_CUSTOMER_DATA -> showAccountCompletionNotice(activity)
                EnumErrorReason.HAS_NOT_DRIVER_PAYMENT_DATA -> showPaymentCompletionNotice(activity)
                EnumErrorReason.HAS_NOT_COMPLETE_PROFILE -> showAccountCompletionNotice(activity)
                // This counts as handled even when no team is suggested, because mustBeDriverError
                // does nothing; the fallback message is therefore suppressed.
                EnumErrorReason.MUST_BE_DRIVER -> {
                    validationError.suggestedTeam?.let { team ->
                        switchToSuggestedTeam(team)
                    } ?: mustBeDriverError()
                }
                EnumErrorReason.CONFIRMATION_ERROR -> handleConfirmationError(activity, validationError)
                else -> return@let
            }
            return true
        }
        // No handled reason: show the message or the attribute errors
        validationError.errorMessage?.let { message ->
            if (message.isNotBlank()) {
                ErrorHelper.onApiError(activity, message)
                return true
            }
        }
        validationError.errors?.let { errors ->
            if (errors.size > 0) {
                attributeErrors(activity, errors)
                return true
            }
        }
        return false
    }

    /**
     * Joins every attribute's messages with newlines and adds a newline after each attribute. For
     * example, ["a","b"] and ["c"] give "a\nb\nc\n", which is trimmed to "a\nb\nc". Attributes
     * with null messages contribute nothing.
     */
    private fun attributeErrors(activity: Activity, attributeErrors: List<AttributeError>) {
        // generate message
        val stringBuilder = StringBuilder()
        for (attributeError in attributeErrors) {
            attributeError.messages?.let {
                stringBuilder.append(TextUtils.join("\n", it))
                stringBuilder.append("\n")
            }
        }
        var message = stringBuilder.toString()
        // trim
        var startIndex = 0
        var endIndex = message.length - 1
        var startFound = false
        // Treats any char at or below a space as whitespace. The loop advances from the front
        // until a visible char is found, then walks back from the end. For "\n", startIndex
        // becomes 1 while endIndex stays 0, so the result is "".
        while (startIndex <= endIndex) {
            val index = if (startFound) endIndex else startIndex
            val match = message[index] <= ' '
            if (!startFound) {
                if (!match) {
                    startFound = true
                } else {
                    startIndex++
                }
            } else {
                if (!match) {
                    break
                }
                endIndex--
            }
        }
        message = message.subSequence(startIndex, endIndex + 1).toString()
        ErrorHelper.onApiError(activity, message)
    }

    private fun fallbackError(error: Callback.Error, json: JSONObject?) {
        // Uses the Activity overload whenever possible and the plain Context overload otherwise.
        if (context is Activity) {
            ErrorHelper.onApiError(context as Activity, error, json)
        } else {
            ErrorHelper.onApiError(context, error, json)
        }
    }

    /**
     * Stores the suggested team in the SDK, then restarts routing and finishes the current screen;
     * with a non-Activity context nothing happens.
     */
    private fun switchToSuggestedTeam(suggestedTeam: Team) {
        val activity = (context as? Activity) ?: return
        Api.getInstance().setSelectedTeam(activity, suggestedTeam)
        activity.startActivity(Intent(activity, RoutingActivity::class.java))
        activity.finish()
    }

    private fun showLicenseCheckNotice(activity: Activity) {
        LicenseCheckHelper.checkLatestState(activity)
    }

    private fun showAccountCompletionNotice(activity: Activity) {
        val message = activity.getString(R.string.confirm_booking_complete_profile_error)
        val action = activity.getString(R.string.common_edit)
        AcknowledgementHelper.showSnackbarAction(activity, message, action) {
            val intent = AccountHelper.getAccountIntent(activity)
            // SINGLE_TOP reuses the account screen if it is already on top instead of stacking a
            // duplicate.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            activity.startActivity(intent)
            activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    private fun showPaymentCompletionNotice(activity: Activity) {
        val message = activity.getString(R.string.confirm_booking_complete_payment_data_error)
        val action = activity.getString(R.string.common_edit)
        AcknowledgementHelper.showSnackbarAction(activity, message, action) {
            AccountHelper.openPaymentConfiguration(activity)
        }
    }

    private fun handleConfirmationError(activity: Activity, validationError: ValidationError) {
        // Activities without the listener drop the error silently, yet handleValidationError still
        // reports it as handled.
        if (activity is BaseActivity.ConfirmationErrorListener) activity.onConfirmationError(validationError)
    }

    /**
     * Works with any Context because it only opens the URL, so it runs before the Activity check
     * in handleValidationError.
     */
    private fun handleValidationErrorWithResolveUrl(validationError: ValidationError): Boolean {
        validationError.resolveHref?.let { resolveHref ->
            WebRoutesHelper.openUrlInChromeTab(context, resolveHref, true, false, true)
            return true
        }
        return false
    }

    /**
     * Refetches teams to distinguish an unauthenticated session from a revoked one.
     */
    private fun handleNotAuthenticatedError(error: Callback.Error) {
        if (error === Callback.Error.NOT_AUTHENTICATED) {
            Api.getInstance().getTeams(
                context,
                object : Callback<TeamsResponse>() {
                    override fun success(teamsResponse: TeamsResponse) {

                        if (context is Activity) {
                            // An empty or null team list is treated as not authenticated and shown
                            // to the user.
                            if (teamsResponse.teams.isNullOrEmpty()) {
                                ErrorHelper.showNotAuthenticatedError(context as Activity)
                            }
                        }
                    }

                    override fun failure(error: Callback.Error, json: JSONObject?) {
                        if (context is Activity && json != null) {
                            val validationError = ValidationError.fromJSON(json.toString())
                            // Only an AUTHORIZATION_FAILED reason signs the user out; other
                            // failures are ignored.
                            if (validationError != null && validationError.reason == EnumErrorReason.AUTHORIZATION_FAILED) {
                                AccountHelper.signOut(context as Activity, false)
                            }
                        }
                    }
                }
            )
        }
    }

    private fun mustBeDriverError() {
        // No suggested team to switch to
    }
}
