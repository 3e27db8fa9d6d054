package de.torralix.fleetbutler.helper

import android.content.Context
import android.util.Log
import de.torralix.fleetbutler_sdk.Api

/**
 * Registration of this device for push notifications. The backend client has no call for it, so
 * the registration is kept on the device: the token the push provider gives the installation,
 * and the user it is registered for.
 */
class PushHelper {

    interface AfterUnregisteredListener {
        fun afterUnregistered()
    }

    companion object {
        private const val PREFERENCES_PUSH = "PREFERENCES_PUSH"
        private const val KEY_DEVICE_TOKEN = "KEY_DEVICE_TOKEN"
        private const val KEY_REGISTERED_USER_ID = "KEY_REGISTERED_USER_ID"

        /**
         * Registers the token for the signed-in user. Without a signed-in user nothing happens.
         */
        @JvmStatic
        fun registerDevice(context: Context) {
            val userId = Api.getInstance().currentUser?.id ?: return
            val preferences = context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE)
            val token = getDeviceToken(context)
            preferences.edit().putInt(KEY_REGISTERED_USER_ID, userId).apply()
            Log.d(PushHelper::class.java.simpleName, "Device $token registered for user $userId")
        }

        /**
         * Removes the registration, then always calls the listener, so a sign-out goes on even
         * when there was nothing to unregister.
         */
        @JvmStatic
        fun unregisterDevice(context: Context, listener: AfterUnregisteredListener?) {
            context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE)
                .edit().remove(KEY_REGISTERED_USER_ID).apply()
            listener?.afterUnregistered()
        }

        /**
         * The id of the user the device is registered for, or null.
         */
        @JvmStatic
        fun getRegisteredUserId(context: Context): Int? {
            val preferences = context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE)
            return if (preferences.contains(KEY_REGISTERED_USER_ID)) preferences.getInt(KEY_REGISTERED_USER_ID, 0) else null
        }

        /**
         * The token the push provider gave this installation, or null before it came.
         */
        @JvmStatic
        fun getDeviceToken(context: Context): String? {
            return context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE).getString(KEY_DEVICE_TOKEN, null)
        }

        /**
         * Keeps the token the push provider handed to PushMessagingService.
         */
        @JvmStatic
        fun setDeviceToken(context: Context, token: String) {
            context.getSharedPreferences(PREFERENCES_PUSH, Context.MODE_PRIVATE)
                .edit().putString(KEY_DEVICE_TOKEN, token).apply()
        }
    }
}
