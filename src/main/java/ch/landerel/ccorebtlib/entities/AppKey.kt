package ch.landerel.ccorebtlib.entities

import android.content.Context

/**
 * The key the backend generated for this app and user; it authenticates the user at CCom.
 */
class AppKey private constructor(val appKey: String) {

    internal fun store(context: Context) {
        preferences(context).edit().putString(KEY, appKey).apply()
    }

    companion object {
        private const val KEY = "appKey"

        /**
         * Null for an empty or blank key.
         */
        @JvmStatic
        fun create(appKey: String): AppKey? {
            val key = appKey.trim()
            return if (key.isEmpty()) null else AppKey(key)
        }

        /**
         * The stored key, or null.
         */
        @JvmStatic
        fun recover(context: Context): AppKey? {
            return preferences(context).getString(KEY, null)?.let { create(it) }
        }

        internal fun clear(context: Context) {
            preferences(context).edit().remove(KEY).apply()
        }

        internal fun preferences(context: Context) =
            context.getSharedPreferences("ch.landerel.ccorebtlib.user", Context.MODE_PRIVATE)
    }
}
