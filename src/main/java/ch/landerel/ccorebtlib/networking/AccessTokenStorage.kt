/*
 * Keeps one access token string per app key in a private SharedPreferences file, using the app
 * key's string value as the entry name; callers reach it through the single shared instance.
 */
package ch.landerel.ccorebtlib.networking

import android.content.Context

import ch.landerel.ccorebtlib.entities.AppKey

/**
 * Keeps the CCom access token of each app key.
 */
internal class AccessTokenStorage private constructor() {

    fun accessToken(context: Context, appKey: AppKey): String? =
        preferences(context).getString(appKey.appKey, null)

    fun storeAccessToken(context: Context, appKey: AppKey, token: String) {
        // apply saves in the background, but a later accessToken call already sees the new value.
        preferences(context).edit().putString(appKey.appKey, token).apply()
    }

    fun removeAccessToken(context: Context, appKey: AppKey) {
        preferences(context).edit().remove(appKey.appKey).apply()
    }

    private fun preferences(context: Context) =
        context.getSharedPreferences("ch.landerel.ccorebtlib.tokens", Context.MODE_PRIVATE)

    companion object {
        val shared = AccessTokenStorage()
    }
}
