package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.AccountActivity
import de.torralix.fleetbutler.activities.ProfileActivity
import de.torralix.fleetbutler.activities.RoutingActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.EmptyHash
import de.torralix.fleetbutler_sdk.models.PaymentConfiguration
import java.util.Locale

class AccountHelper {
    companion object {
        /**
         * Sign out the current user
         *
         * @param activity: the [Activity] to handle the sign out
         * @param isPasswordResetRequest: [Boolean] flag forwarded to the [RoutingActivity]
         */
        @JvmStatic
        fun signOut(activity: Activity, isPasswordResetRequest: Boolean) {
            // Push unregistration runs first, and the server sign-out is only requested once it
            // completes. The local data below is cleared only in the success branch.
            PushHelper.unregisterDevice(activity.applicationContext, object : PushHelper.AfterUnregisteredListener {
                override fun afterUnregistered() = Api.getInstance().signOut(activity,
                object : Callback<EmptyHash>() {
                    override fun success(empty: EmptyHash) {
                        BookingHelper.clearOfflineBookings(activity)
                        FavoritesHelper.clearAllFavoriteStations(activity)
                        BookingHelper.clearAllMyBookingsFilters(activity)
                        DamageHandlerHelper.clearOfflineDamages(activity)
                        TeamHelper.clearOfflineTeams(activity)
                        SurveyHelper.resetSdk(activity)
                        SurveyHelper.clearSurveyConsentState(activity)
                        val intent = Intent(activity, RoutingActivity::class.java)
                        // NEW_TASK plus CLEAR_TASK drops the whole back stack, so Back cannot
                        // return to screens from the signed-in session.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent.putExtra("ARGUMENT_USER_HAS_BEEN_LOGGED_OUT", true)
                        // RoutingActivity reads both flags from these extra keys. Renaming a key
                        // silently drops its value.
                        intent.putExtra("ARGUMENT_PASSWORD_RESET_REQUESTED", isPasswordResetRequest)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                })
            })

        }

        /**
         * @return all localized country names as well as their country code
         */
        @JvmStatic
        fun getLocalizedListOfCountries(): Map<String, String> = Locale.getISOCountries()
                .associateWithTo(HashMap()) { getLocalizedCountryName(it) }
                .toList().sortedBy { (_, value) -> value }.toMap()

        /**
         * Gets the localized display name of the country for the given iso-code.
         *
         * @param isoCountryCode ISO 3166 country code
         * @return The name of the country as string
         */
        @JvmStatic
        fun getLocalizedCountryName(isoCountryCode: String): String {
            // An empty language with only a region makes displayCountry name the country in the
            // device's default locale.
            val locale = Locale("", isoCountryCode)
            return locale.displayCountry
        }

        /**
         * Copies the calendar link of the user to the clipboard.
         *
         * @param context The context which is used to get the clipboard manager
         * @return `true` in case the link could successfully been copied to the clipboard, `false` otherwise
         */
        @JvmStatic
        fun copyCalendarLinkToClipboard(context: Context?): Boolean {
            // A null context counts as a failed copy.
            if (context == null) return false
            Api.getInstance().currentUser?.let {
                it.calendarUrl?.let { calendarUrl ->
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clip = ClipData.newPlainText(
                        context.getString(R.string.account_booking_calendar_section_title), calendarUrl
                    )
                    // False is also returned when there is no current user, no calendar URL or no
                    // clipboard service.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip)
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Opens the payment configuration portal in a Chrome tab.
         */
        @JvmStatic
        fun openPaymentConfiguration(activity: Activity?) {
            if (activity == null) return
            Api.getInstance().getPaymentConfigurationUrl(activity, object :
            BasicCallback<PaymentConfiguration>(activity) {
                override fun success(paymentConfiguration: PaymentConfiguration) {
                    // The base BasicCallback success handling runs before the tab is opened and
                    // the screen is tracked.
                    super.success(paymentConfiguration)
                    WebRoutesHelper.openUrlInChromeTab(activity, paymentConfiguration.href, true, true)
                    AnalyticsHelper.trackCustomScreen(activity, "payment_configuration")
                }
            })
        }

        /**
         * Returns the correct [Intent] for the account / profile page, depending on whether the
         * [FeatureFlagHelper.EnumFeatureType.UNSCOPED_PROFILE] is enabled/disabled.
         *
         * @param activity: the [Activity] to init the intent
         */
        @JvmStatic
        fun getAccountIntent(activity: Activity?): Intent {
            // Despite its name, this holds the activity itself and may be null. It is handed as is
            // to the feature-flag check and to both Intents.
            val applicationContext = activity
            return if (FeatureFlagHelper.isFeatureEnabled(applicationContext, FeatureFlagHelper.EnumFeatureType.UNSCOPED_PROFILE))
                Intent(applicationContext, ProfileActivity::class.java)
            else Intent(applicationContext, AccountActivity::class.java)
        }
    }
}
