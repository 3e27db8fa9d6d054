package de.torralix.fleetbutler.helper

import android.net.Uri
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler_sdk.models.AppUserNotification
import de.torralix.fleetbutler_sdk.models.BookingAction
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName

/**
 * App links are https links to the portal host (the host of [BuildConfig.HOST_URL]):
 * - MAGIC_LINK `/d/{teamId}/magic_link/{temporaryToken}`: signs the user in with the token;
 * - QR_CODE `/s/{secretCode}`: a static link, usually printed as a QR code, resolved by the
 *   backend from its secret code;
 * - DEEP_LINK any other path. Two of them stand for an action:
 *   `/d/{teamId}/cars/{carId}/bookings/new` (ACTION_CREATE_BOOKING) and
 *   `/d/{teamId}/booking_actions/{bookingActionId}` (BOOKING_ACTION).
 */
class AppLinksHelper {

    enum class EnumAppLinksType {
        MAGIC_LINK,
        QR_CODE,
        DEEP_LINK
    }

    companion object {
        private const val SEGMENT_TEAM = "d"
        private const val SEGMENT_MAGIC_LINK = "magic_link"
        private const val SEGMENT_STATIC_LINK = "s"
        private const val SEGMENT_CARS = "cars"
        private const val SEGMENT_BOOKINGS = "bookings"
        private const val SEGMENT_NEW = "new"
        private const val SEGMENT_BOOKING_ACTIONS = "booking_actions"

        private val APP_LINKS_HOST: String? = Uri.parse(BuildConfig.HOST_URL).host

        /**
         * Null for a null uri and for links that do not point to the portal host.
         */
        @JvmStatic
        fun getAppLinksType(appLink: Uri?): EnumAppLinksType? {
            if (!isAppLink(appLink)) return null
            val segments = appLink!!.pathSegments
            return when {
                segments.size == 4 && segments[0] == SEGMENT_TEAM && segments[2] == SEGMENT_MAGIC_LINK -> EnumAppLinksType.MAGIC_LINK
                segments.size == 2 && segments[0] == SEGMENT_STATIC_LINK -> EnumAppLinksType.QR_CODE
                else -> EnumAppLinksType.DEEP_LINK
            }
        }

        /**
         * The secret code of a QR code link, or null for any other link.
         */
        @JvmStatic
        fun getSecretCodeFromAppLink(appLink: Uri?): String? {
            if (getAppLinksType(appLink) != EnumAppLinksType.QR_CODE) return null
            return appLink!!.pathSegments[1]
        }

        /**
         * The action a deep link stands for, as the notification the backend would send for it;
         * null for links without an action or with ids that are not numbers.
         */
        @JvmStatic
        fun getAppUserNotificationFromAppLink(appLink: Uri?): AppUserNotification? {
            if (getAppLinksType(appLink) != EnumAppLinksType.DEEP_LINK) return null
            val segments = appLink!!.pathSegments
            if (segments.size < 3 || segments[0] != SEGMENT_TEAM) return null
            val teamId = segments[1].toIntOrNull() ?: return null
            if (segments.size == 6 && segments[2] == SEGMENT_CARS && segments[4] == SEGMENT_BOOKINGS && segments[5] == SEGMENT_NEW) {
                val carId = segments[3].toIntOrNull() ?: return null
                return AppUserNotification().apply {
                    name = EnumAppUserNotificationName.ACTION_CREATE_BOOKING
                    this.teamId = teamId
                    this.carId = carId
                    url = appLink.toString()
                }
            }
            if (segments.size == 4 && segments[2] == SEGMENT_BOOKING_ACTIONS) {
                val bookingActionId = segments[3].toIntOrNull() ?: return null
                return AppUserNotification().apply {
                    name = EnumAppUserNotificationName.BOOKING_ACTION
                    this.teamId = teamId
                    bookingAction = BookingAction().apply { id = bookingActionId }
                    url = appLink.toString()
                }
            }
            return null
        }

        private fun isAppLink(appLink: Uri?): Boolean {
            if (appLink == null) return false
            val scheme = appLink.scheme
            return (scheme == "https" || scheme == "http") && appLink.host.equals(APP_LINKS_HOST, ignoreCase = true)
        }
    }
}
