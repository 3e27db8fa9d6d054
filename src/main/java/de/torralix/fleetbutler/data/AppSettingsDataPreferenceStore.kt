/*
 * Persists named boolean and string app settings in one Preferences DataStore. Every name passes
 * through the key helpers, which add the "app_settings_" prefix, so saves, reads and the name
 * listing agree on key naming. Each read takes a single snapshot of the stored data rather than
 * observing later changes.
 */
package de.torralix.fleetbutler.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

const val APP_SETTINGS_PREFERENCES_NAME = "app_settings"

val Context.appSettingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = APP_SETTINGS_PREFERENCES_NAME,
)

/**
 * For example, the name "dark_mode" becomes the key "app_settings_dark_mode"; appSettingStringKey
 * builds keys the same way.
 */
fun appSettingBooleanKey(name: String): Preferences.Key<Boolean> = booleanPreferencesKey("${APP_SETTINGS_PREFERENCES_NAME}_$name")

fun appSettingStringKey(name: String): Preferences.Key<String> = stringPreferencesKey("${APP_SETTINGS_PREFERENCES_NAME}_$name")

@Singleton
class AppSettingsDataPreferenceStore @Inject constructor(private val context: Context) {
    // Resolved on every access, but the preferencesDataStore delegate hands back one shared
    // instance for the file.
    private val preferencesStore: DataStore<Preferences>
        get() = context.appSettingsDataStore

    suspend fun saveAppSettingsBoolean(name: String, value: Boolean) {
        val key = appSettingBooleanKey(name)
        // edit applies the change as an atomic read-modify-write and suspends until it is written.
        preferencesStore.edit { preferencesMutable -> preferencesMutable[key] = value }
    }

    suspend fun saveAppSettingsString(name: String, value: String) {
        val key = appSettingStringKey(name)
        preferencesStore.edit { preferencesMutable -> preferencesMutable[key] = value }
    }

    suspend fun getBooleanSetting(name: String): Boolean? {
        val key = appSettingBooleanKey(name)
        // Takes only the current snapshot and yields null when the key was never saved.
        return preferencesStore.data.map { preferencesMutable ->
            preferencesMutable[key]
        }.firstOrNull()
    }

    suspend fun getStringSetting(name: String): String? {
        val key = appSettingStringKey(name)
        return preferencesStore.data.map { preferencesMutable ->
            preferencesMutable[key]
        }.firstOrNull()
    }

    // Names of all stored settings, without the "app_settings_" prefix; other keys are skipped.
    suspend fun getAllStoredSettings(): List<String> =
        preferencesStore.data.map { preferencesMutable ->
            preferencesMutable.asMap().keys.map {
                // Keys written through the helpers always carry this prefix, so only keys written
                // some other way are dropped.
                if (it.name.startsWith("app_settings_"))
                    it.name.substringAfter("app_settings_")
                else null
            }.filterNotNull()
        }.first()

    suspend fun resetAllSettings() {
        // Removes every key in the store, including any without the prefix.
        preferencesStore.edit { preferencesMutable -> preferencesMutable.clear() }
    }
}
