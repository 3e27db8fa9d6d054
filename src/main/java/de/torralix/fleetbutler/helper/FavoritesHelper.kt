/*
 * Keeps favourite station ids for each team in a private SharedPreferences file, with one string
 * set per team keyed by the team id as text. Adding and removing read the current set through
 * getFavoriteStations, build a new set and write it back asynchronously with apply.
 * isStationSelectedAsFavorite checks membership in the same set, converting the Int station id to
 * a string first.
 */
package de.torralix.fleetbutler.helper

import android.content.Context

class FavoritesHelper {
    companion object {

        private const val PREFERENCES_FAVORITES = "PREFERENCES_FAVORITES"

        @JvmStatic
        fun addFavoriteStation(context: Context?, teamId: Int, stationId: Int) {
            if (context == null) return
            val preferences = context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            val teamFavorites = getFavoriteStations(context, teamId) ?: emptySet()
            // Set plus builds a new set, so the set returned by getStringSet is never changed in
            // place. Adding an id that is already there leaves the content unchanged, e.g. {"3"}
            // plus 5 gives {"3","5"}, and adding 3 again still gives {"3","5"}.
            editor.putStringSet(teamId.toString(), teamFavorites + stationId.toString())
            editor.apply()
        }

        @JvmStatic
        fun removeFavoriteStation(context: Context?, teamId: Int, stationId: Int) {
            if (context == null) return
            val preferences = context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            val teamFavorites = getFavoriteStations(context, teamId)
            // A team with no stored set gets nothing written, so removing a station does not
            // create an empty entry.
            teamFavorites?.let {
                editor.putStringSet(teamId.toString(), it - stationId.toString())
                editor.apply()
            }
        }

        @JvmStatic
        fun clearAllFavoriteStations(context: Context?) {
            if (context == null) return
            val preferences = context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
            val editor = preferences.edit()
            // Removes the favourites of every team at once, because all of them live in this one
            // preferences file.
            editor.clear()
            editor.apply()
        }

        @JvmStatic
        fun getFavoriteStations(context: Context?, teamId: Int?): Set<String>? {
            if (context == null) return null
            // A null teamId yields null, the same result as a team that has no favourites.
            return teamId?.let {
                val preferences = context.getSharedPreferences(PREFERENCES_FAVORITES, Context.MODE_PRIVATE)
                preferences.getStringSet(teamId.toString(), null)
            }
        }

        @JvmStatic
        fun isStationSelectedAsFavorite(context: Context?, teamId: Int, stationId: Int): Boolean {
            if (context == null) return false
            val teamFavorites = getFavoriteStations(context, teamId)
            return teamFavorites?.contains(stationId.toString()) == true
        }
    }
}
