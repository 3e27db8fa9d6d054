package de.torralix.fleetbutler.helper

import android.content.Context
import android.util.Log
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler_sdk.Api

/**
 * Error tracking kept on the device: captured messages go to the log and stay in memory, tagged
 * with the release and the current user. Nothing is sent anywhere.
 */
class ErrorTrackingHelper {
    companion object {
        private const val TAG = "ErrorTracking"
        private const val MAX_CAPTURED_MESSAGES = 100

        private val capturedMessages = ArrayDeque<String>()
        private var release: String? = null
        private var userId: Int? = null

        @JvmStatic
        fun init(context: Context) {
            release = "${context.packageName}@${BuildConfig.VERSION_NAME}+${BuildConfig.VERSION_CODE}"
            setUserData()
        }

        /**
         * Takes the user of the current session; null after a sign-out.
         */
        @JvmStatic
        fun setUserData() {
            userId = Api.getInstance().currentUser?.id
        }

        /**
         * Keeps at most the last [MAX_CAPTURED_MESSAGES] messages.
         */
        @JvmStatic
        fun captureMessage(message: String) {
            val entry = "[$release user=${userId ?: "-"}] $message"
            synchronized(capturedMessages) {
                if (capturedMessages.size == MAX_CAPTURED_MESSAGES) capturedMessages.removeFirst()
                capturedMessages.addLast(entry)
            }
            Log.w(TAG, entry)
        }

        @JvmStatic
        fun getCapturedMessages(): List<String> = synchronized(capturedMessages) { capturedMessages.toList() }
    }
}
