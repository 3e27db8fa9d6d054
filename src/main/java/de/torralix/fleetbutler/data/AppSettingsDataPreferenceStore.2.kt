package de.torralix.fleetbutler.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanKey
import androidx.datastore.preferences.core.stringKey
import androidx.datastore.preferences.preferencesDataStore

const val APP_SETTINGS_PREFERENCES_NAME = "app_settings"

val Context.appSettingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = APP_SETTINGS_PREFERENCES_NAME,
)

/**
 * Stored names carry the store prefix, so "x" is saved as "app_settings_x". Changing the prefix
 * leaves earlier saved values unread.
 */
fun appSettingBooleanKey(name: String): Preferences.Key<Boolean> = booleanKey("${APP_SETTINGS_PREFERENCES_NAME}_$name")

fun appSettingStringKey(name: String): Preferences.Key<String> = stringKey("${APP_SETTINGS_PREFERENCES_NAME}_$name")
