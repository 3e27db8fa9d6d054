/*
 * Routes the app's remote logging through the Bugfender SDK. init sets the endpoints and the
 * device name first, then starts the SDK with a key read from string resources. After that, log
 * forwards messages by level, and setUserData attaches the current user's ID.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.util.Log
import com.bugfender.sdk.Bugfender
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.Api

class RemoteLogHelper {
    companion object {

        @JvmStatic
        fun init(context: Context) {
            Bugfender.setApiUrl(getApiUrl())
            Bugfender.setBaseUrl(getBaseUrl())
            Bugfender.overrideDeviceName("phone")

            Bugfender.init(context, getRemoteLoggerApiKey(context), false)
        }

        @JvmStatic
        fun getRemoteLoggerApiKey(context: Context): String {
            return context.getString(R.string.bugfender_production_key)
        }

        @JvmStatic
        fun getApiUrl(): String {
            return "https://api.remotelog.example"
        }

        @JvmStatic
        fun getBaseUrl(): String {
            return ""
        }

        /**
         * The tag joins class name and hash code, for example MainActivity#1234; ASSERT, VERBOSE
         * and unknown levels fall back to debug, while DEBUG, INFO, WARN and ERROR map to their
         * matching calls.
         */
        @JvmStatic
        fun log(logLevel: Int, message: String, className: String, hashCode: Int) {
            val fullTag = "$className#$hashCode"
            when (logLevel) {
                Log.ASSERT -> {
                    Bugfender.d(fullTag, message)
                }
                Log.DEBUG -> {
                    Bugfender.d(fullTag, message)
                }
                Log.ERROR -> {
                    Bugfender.e(fullTag, message)
                }
                Log.INFO -> {
                    Bugfender.i(fullTag, message)
                }
                Log.WARN -> {
                    Bugfender.w(fullTag, message)
                }
                Log.VERBOSE -> {
                    Bugfender.d(fullTag, message)
                }
                else -> {
                    Bugfender.d(fullTag, message)
                }
            }
        }

        @JvmStatic
        fun setUserData() {
            // Nothing is sent when there is no current user or the user has no ID; otherwise the
            // ID is stored under the mq_user_id key.
            Api.getInstance().currentUser?.let {
                it.id?.toString()?.let { id ->
                    Bugfender.setDeviceString("mq_user_id", id)
                }
            }
        }
    }
}
