/*
 * Turns a scanned QR static link into backend requests and reports the progress to a
 * BookingActionListener. handleQrCodeActions takes the secret code from the link and asks Api to
 * resolve it. QrCodeStaticLinkCallback then hands the returned notification to
 * handleStaticLinkNotification. That method runs handleBookingAction for a booking-action
 * notification, returns a create-booking notification to the listener, and fails anything else. In
 * this QR path the listener can get onBookingActionHandlingStarted twice: once before the link is
 * resolved and again before the action is performed.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.BookingActionExecutionResponse
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName
import de.torralix.fleetbutler_sdk.models.EnumBookingActionExecutionResult
import org.json.JSONObject

/**
 * Has no instance state: callers use only the nested types and the static companion methods.
 */
class BookingActionHelper {
    /**
     * A handling run ends in exactly one of finished, failed or create-booking, unless
     * handleBookingAction is given a null id, which returns without calling the listener.
     */
    interface BookingActionListener {
        fun onBookingActionHandlingStarted()
        /**
         * The message is the backend result text when there is one. Otherwise it is null.
         */
        fun onBookingActionHandlingFinished(message: String? = null)
        fun onBookingActionHandlingFailed(message: String? = null)
        /**
         * Used instead of finished or failed. It gets the original link data, so the listener can
         * go on with booking creation itself.
         */
        fun onReceivedCreateBookingNotification(appUserNotification: AppUserNotification, staticLinkData: Uri?)
    }

    /**
     * Result of resolving a QR static link: the notification the backend answers with is handled as
     * its name says; a failed request fails the handling.
     */
    class QrCodeStaticLinkCallback(
        private val activity: Activity,
        private val staticLinkData: Uri?,
        private val listener: BookingActionListener
    ) : BasicCallback<AppUserNotification>(activity) {
        /**
         * The callback was built with the same activity, link and listener, so the notification
         * can be routed without any other state.
         */
        override fun success(appUserNotification: AppUserNotification) {
            super.success(appUserNotification)
            handleStaticLinkNotification(activity, appUserNotification, staticLinkData, listener)
        }

        /**
         * A request failure reaches the listener with no message. Any error detail stays with
         * BasicCallback.
         */
        override fun failure(error: Callback.Error, json: JSONObject?) {
            super.failure(error, json)
            listener.onBookingActionHandlingFailed()
        }
    }

    companion object {
        @JvmStatic
        fun handleQrCodeActions(context: Activity?, staticLinkData: Uri?, listener: BookingActionListener) {
            // Fails before started is ever signalled, so the listener must accept failed without a
            // preceding started.
            if (context == null) {
                listener.onBookingActionHandlingFailed()
                return
            }
            val secretCode: String? = AppLinksHelper.getSecretCodeFromAppLink(staticLinkData)
            // Covers both a link that has no secret code and a link whose code is empty. The user
            // sees the unsupported-QR error, and started is not signalled.
            if (secretCode == null || TextUtils.isEmpty(secretCode)) {
                ErrorHelper.showError(context, context.getString(R.string.error_qr_code_not_supported))
                listener.onBookingActionHandlingFailed()
                return
            } else {
                listener.onBookingActionHandlingStarted()
            }
            // Asynchronous. The outcome arrives only through QrCodeStaticLinkCallback.
            Api.getInstance().getStaticLink(context, secretCode, QrCodeStaticLinkCallback(context, staticLinkData, listener))
        }

        @JvmStatic
        private fun handleStaticLinkNotification(activity: Activity, appUserNotification: AppUserNotification, staticLinkData: Uri?, listener: BookingActionListener) {
            // Only BOOKING_ACTION and ACTION_CREATE_BOOKING are handled. Any other name, or a null
            // name, takes the else branch and fails.
            when (appUserNotification.name) {
                // A missing booking action or id fails here, since the null check in
                // handleBookingAction notifies no listener.
                EnumAppUserNotificationName.BOOKING_ACTION -> {
                    // The backend id is passed on as its string form, which is what
                    // performBookingAction takes.
                    val bookingActionId = appUserNotification.bookingAction?.id?.toString()
                    if (bookingActionId == null) {
                        listener.onBookingActionHandlingFailed()
                    } else {
                        handleBookingAction(activity, bookingActionId, listener)
                    }
                }
                // No finished or failed call follows, so ending the handling is left to the
                // listener.
                EnumAppUserNotificationName.ACTION_CREATE_BOOKING -> listener.onReceivedCreateBookingNotification(appUserNotification, staticLinkData)
                else -> listener.onBookingActionHandlingFailed()
            }
        }

        @JvmStatic
        fun handleBookingAction(activity: Activity, bookingActionId: String?, listener: BookingActionListener) {
            if (bookingActionId == null) {
                return
            }

            // Signalled before the request, so a UI can show progress while performBookingAction
            // runs.
            listener.onBookingActionHandlingStarted()

            Api.getInstance().performBookingAction(activity, bookingActionId, object : BasicCallback<BookingActionExecutionResponse>(activity) {
                override fun success(bookingActionExecutionResponse: BookingActionExecutionResponse) {
                    super.success(bookingActionExecutionResponse)
                    // The result object or its value can be null, or can be an unlisted value.
                    // Either way the else branch reports finished with no message. A FAILED result
                    // with the message "x" gives onBookingActionHandlingFailed("x").
                    when (bookingActionExecutionResponse.result?.result) {
                        EnumBookingActionExecutionResult.SUCCEEDED -> listener.onBookingActionHandlingFinished(bookingActionExecutionResponse.result?.message)
                        EnumBookingActionExecutionResult.FAILED -> listener.onBookingActionHandlingFailed(bookingActionExecutionResponse.result?.message)
                        else -> listener.onBookingActionHandlingFinished()
                    }
                }

                // Covers request-level errors, as opposed to an action that ran and reported
                // FAILED.
                override fun failure(error: Callback.Error, json: JSONObject?) {
                    super.failure(error, json)
                    listener.onBookingActionHandlingFailed()
                }
            })
        }
    }
}
