package ch.landerel.ccorebtlib.entities

import android.content.Context

/**
 * The user of the library and the app key that goes with it; both are stored persistently.
 */
class User private constructor(val userIdString: String, val appKey: AppKey) {

    internal fun store(context: Context) {
        AppKey.preferences(context).edit().putString(KEY, userIdString).apply()
        appKey.store(context)
    }

    companion object {
        private const val KEY = "userId"

        /**
         * Null for an empty user id.
         */
        internal fun create(userId: String, appKey: AppKey): User? {
            return if (userId.isBlank()) null else User(userId, appKey)
        }

        /**
         * The stored user, or null if there is none.
         */
        internal fun recover(context: Context): User? {
            val userId = AppKey.preferences(context).getString(KEY, null) ?: return null
            val appKey = AppKey.recover(context) ?: return null
            return create(userId, appKey)
        }

        internal fun clear(context: Context) {
            AppKey.preferences(context).edit().remove(KEY).apply()
            AppKey.clear(context)
        }
    }
}
