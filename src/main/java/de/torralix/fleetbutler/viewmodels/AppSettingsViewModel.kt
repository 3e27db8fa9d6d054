package de.torralix.fleetbutler.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jumio.commons.log.Log

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.data.AppSetting
import de.torralix.fleetbutler.data.AppSettingsDataPreferenceStore
import de.torralix.fleetbutler.data.SettingType
import de.torralix.fleetbutler.events.AppSettingsEvent
import de.torralix.fleetbutler.events.Event

import javax.inject.Inject

import kotlinx.coroutines.launch

class AppSettingsViewModel @Inject constructor(
    private val preferenceStore: AppSettingsDataPreferenceStore
) : ViewModel() {

    companion object {
        val FEATURE_SETTINGS_NAMES = listOf(
            "uses_alternative_app_name",
            "slogan",
            "advanced_login_animations",
            "different_dashboard_image",
            "show_background_image_overlay",
            "show_add_sharing_offers",
            "open_team_directly_on_register",
            "has_generic_service_instructions_url",
            "support_welcome_dashboard",
            "show_different_welcome_dashboard_logo",
            "support_intro_welcome_animation",
            "support_custom_station_icon",
            "support_discovery_dashboard",
            "support_discovery_dashboard_prerelease",
            "support_in_app_survey",
            "support_discovery_callout",
            "support_unscoped_profile",
            "support_unscoped_bookings")

        /**
         * This list is empty, so no STRING settings are built and the STRING branches are never
         * reached through the default structure.
         */
        val STRING_SETTINGS_NAMES = listOf<String>()

        /**
         * These values come from string resources and are parsed into doubles by getDoubleSetting.
         */
        val DOUBLE_SETTINGS_NAMES = listOf(
            "map_default_sw_lat",
            "map_default_sw_lng",
            "map_default_ne_lat",
            "map_default_ne_lng")
    }

    private val _settings = MutableLiveData<List<AppSetting>>()
    val settings: LiveData<List<AppSetting>> = _settings

    private val _uiEvent = MutableLiveData<Event<AppSettingsEvent>>()
    val uiEvent: LiveData<Event<AppSettingsEvent>> = _uiEvent

    /**
     * Initializes the settings data and loads settings from the data store
     */
    fun initializeSettings(context: Context) {
        // The structure must be in _settings before loadSettings runs, because loadSettings reads
        // it as the base list and returns without loading anything if it is null.
        val settingsStructure = getSettingsStructure(context)
        _settings.value = settingsStructure
        loadSettings()
    }

    /**
     * Handles the click event based on the type of setting
     */
    fun onSettingClicked(setting: AppSetting) {
        when (setting.type) {
            SettingType.BOOLEAN -> {
                // For boolean flags, toggle the value directly
                val newValue = !(setting.value as Boolean)
                updateSetting(setting.name, newValue)
            }
            SettingType.STRING -> {
                // For string values, emit the show edit dialog window event
                _uiEvent.value = Event(
                    AppSettingsEvent.ShowEditDialog(
                        setting.name,
                        setting.value as String))
            }
            SettingType.DOUBLE -> {
                // For numeric values, emit the show edit dialog window event
                _uiEvent.value = Event(
                    AppSettingsEvent.ShowEditDialog(
                        setting.name,
                        setting.value as Double))
            }
        }
    }

    /**
     * Updates the value of the setting with the passed name
     */
    fun updateSetting(settingName: String, newValue: Any) {
        // Without a loaded structure, or with an unknown name, the update is ignored.
        val settings = _settings.value ?: return
        val index = settings.indexOfFirst { it.name == settingName }

        if (index != -1) {
            val oldSetting = settings[index]

            // Check if the new value is valid
            val validatedValue = when (oldSetting.type) {
                SettingType.BOOLEAN -> {
                    // A value of the wrong type is dropped silently, with no UI event and no write
                    // to the data store.
                    if (newValue !is Boolean) return
                    newValue
                }
                SettingType.STRING -> {
                    if (newValue !is String) return
                    newValue
                }
                SettingType.DOUBLE -> {
                    // The edit dialog can hand back text, so a String is parsed here. "52.5"
                    // becomes 52.5, while "abc" is logged and the update is dropped.
                    val convertedValue = if (newValue is Double) {
                        newValue
                    } else if (newValue is String) {
                        try {
                            newValue.toDouble()
                        }
                        catch (e: NumberFormatException) {
                            Log.w(javaClass.name, "Error while casting from string to double in (updateSettings): ${e.message}")
                            return
                        }
                    } else {
                        return
                    }

                    convertedValue
                }
            }

            val updatedSettings = settings.toMutableList()
            updatedSettings[index] = AppSetting(
                name = settingName,
                type = oldSetting.type,
                value = validatedValue)

            // The UI list changes right away. The data store write below runs later in a
            // coroutine, so a failed write leaves the two out of step until the next load.
            _settings.value = updatedSettings

            // Update the setting in the data store in the background
            viewModelScope.launch {
                when (oldSetting.type) {
                    SettingType.BOOLEAN -> {
                        preferenceStore.saveAppSettingsBoolean(settingName, validatedValue as Boolean)
                    }
                    SettingType.STRING -> {
                        preferenceStore.saveAppSettingsString(settingName, validatedValue as String)
                    }
                    SettingType.DOUBLE -> {
                        preferenceStore.saveAppSettingsString(settingName, (validatedValue as Double).toString())
                    }
                }
            }
        }
    }

    /**
     * Resets the settings to their code defined default values
     */
    fun resetSettings(context: Context) {
        // Reset to code defaults
        val defaultSettings = getSettingsStructure(context)
        _settings.value = defaultSettings

        // Clear data store in background
        viewModelScope.launch {
            // The store is cleared first so that keys not in the default structure are removed.
            // The defaults are then written back one by one.
            preferenceStore.resetAllSettings()

            // Save all default settings to the data store
            defaultSettings.forEach { setting ->
                when (setting.type) {
                    SettingType.BOOLEAN -> {
                        preferenceStore.saveAppSettingsBoolean(setting.name, setting.value as Boolean)
                    }
                    SettingType.STRING -> {
                        preferenceStore.saveAppSettingsString(setting.name, setting.value as String)
                    }
                    SettingType.DOUBLE -> {
                        preferenceStore.saveAppSettingsString(setting.name, (setting.value as Double).toString())
                    }
                }
            }
        }

        // UI Message
        _uiEvent.value = Event(AppSettingsEvent.ShowMessage(R.string.app_settings_reset_succesfull_message))
    }

    /**
     * Loads the app settings from the data store while falling back to the
     * code defined default values if they don't exist in the data store
     */
    private fun loadSettings() {
        // Load and set the setting values from data store
        viewModelScope.launch {
            try {
                // Get the current settings structure
                val currentStructure = _settings.value ?: return@launch

                // Get the list of stored setting IDs from the data store
                val storedSettingIDs = preferenceStore.getAllStoredSettings()

                // Create a new list to be able to update them all at once
                val updatedSettings = mutableListOf<AppSetting>()

                // The result keeps the order and names of the structure list. Names stored in the
                // data store but missing from the structure are never loaded.
                currentStructure.forEach { setting ->
                    // Check if the setting is stored in the data store
                    if (!storedSettingIDs.contains(setting.name)) {
                        // Keep the default if not
                        updatedSettings.add(setting)
                        return@forEach
                    }

                    // Check the type of the setting and load the setting from the data store
                    when (setting.type) {
                        SettingType.BOOLEAN -> {
                            val storedValue = preferenceStore.getBooleanSetting(setting.name)

                            // Fall back to the default setting if no value was loaded
                            if (storedValue != null) {
                                updatedSettings.add(
                                    AppSetting(setting.name, setting.type, storedValue))
                            } else {
                                updatedSettings.add(setting)
                            }
                        }
                        SettingType.STRING -> {
                            val storedValue = preferenceStore.getStringSetting(setting.name)

                            // Fall back to the default setting if no value was loaded
                            if (storedValue != null) {
                                updatedSettings.add(
                                    AppSetting(setting.name, setting.type, storedValue))
                            } else {
                                updatedSettings.add(setting)
                            }
                        }
                        SettingType.DOUBLE -> {
                            // Double settings are persisted as strings, so they are read with
                            // getStringSetting and parsed here. A stored value that doesn't parse,
                            // such as "abc", keeps the code default instead of failing the whole
                            // load.
                            val storedValue = preferenceStore.getStringSetting(setting.name)

                            // Fall back to the default setting if no valid number was loaded
                            if (storedValue != null && isValidNumericValue(storedValue)) {
                                updatedSettings.add(
                                    AppSetting(setting.name, setting.type, storedValue.toDouble()))
                            } else {
                                updatedSettings.add(setting)
                            }
                        }
                    }
                }

                // Update UI with all loaded settings at once
                _settings.postValue(updatedSettings)
            }
            catch (e: Exception) {
                Log.w(javaClass.name, "Error while loading settings: ${e.message}")
            }
        }
    }

    private fun isValidNumericValue(value: String) : Boolean {
        try {
            // Only parsability matters here. The parsed value is thrown away and parsed again by
            // the caller.
            value.toDouble()
            return true
        }
        catch (e: NumberFormatException) {
            return false
        }
    }

    /**
     * Returns the settings structure based on an code defined default value
     */
    private fun getSettingsStructure(context: Context): List<AppSetting> {
        // The order is all booleans, then strings, then doubles, each group in the order of its
        // name list. Names without a matching resource are left out, so the list can be shorter
        // than the three name lists combined.
        val settingsList = mutableListOf<AppSetting>()

        // Get the settings with the default values
        // Add boolean settings
        FEATURE_SETTINGS_NAMES.forEach { settingName ->
            val setting = getBooleanSetting(context, settingName)
            if (setting != null) {
                settingsList.add(setting)
            }
        }

        // Add string settings
        STRING_SETTINGS_NAMES.forEach { settingName ->
            val setting = getStringSetting(context, settingName)
            if (setting != null) {
                settingsList.add(setting)
            }
        }

        // Add double settings
        DOUBLE_SETTINGS_NAMES.forEach { settingName ->
            val setting = getDoubleSetting(context, settingName)
            if (setting != null) {
                settingsList.add(setting)
            }
        }

        return settingsList
    }

    /**
     * Returns an [AppSetting] object of the type [SettingType.BOOLEAN] with the boolean
     * resource with the passed [name]; if the setting does not exists, null is returned
     */
    private fun getBooleanSetting(context: Context, name: String): AppSetting? {
        return try {
            // getIdentifier returns 0 when no resource of that name and type exists, and that case
            // gives null.
            val resId = context.resources.getIdentifier(name, "bool", context.packageName)
            if (resId != 0) {
                val value = context.resources.getBoolean(resId)

                AppSetting(
                    name = name,
                    type = SettingType.BOOLEAN,
                    value = value)
            }
            else null
        }
        catch (e: Exception) {
            Log.w(javaClass.name, "Error while getting boolean setting: ${e.message}")
            null
        }
    }

    /**
     * Returns an [AppSetting] object of the type [SettingType.STRING] with the string
     * resource with the passed [name]; if the setting does not exists, null is returned
     */
    private fun getStringSetting(context: Context, name: String): AppSetting? {
        return try {
            val resId = context.resources.getIdentifier(name, "string", context.packageName)
            if (resId != 0) {
                val value = context.resources.getString(resId)

                AppSetting(
                    name = name,
                    type = SettingType.STRING,
                    value = value)
            }
            else null
        }
        catch (e: Exception) {
            Log.w(javaClass.name, "Error while getting string setting: ${e.message}")
            null
        }
    }

    /**
     * Returns an [AppSetting] object of the type [SettingType.DOUBLE] with the string
     * resource with the passed [name]; if the setting does not exists, null is returned
     */
    private fun getDoubleSetting(context: Context, name: String): AppSetting? {
        return try {
            val resId = context.resources.getIdentifier(name, "string", context.packageName)
            if (resId != 0) {
                // Doubles are kept as string resources and parsed here.
                val value = context.resources.getString(resId)

                // Try to cast string value to double
                try {
                    AppSetting(
                        name = name,
                        type = SettingType.DOUBLE,
                        value = value.toDouble())
                }
                catch (e: NumberFormatException) {
                    // A resource that exists but doesn't parse still yields the setting, with 0.0
                    // as its value, so it stays in the list and stays editable.
                    AppSetting(
                        name = name,
                        type = SettingType.DOUBLE,
                        value = 0.0)
                }
            }
            else null
        }
        catch (e: Exception) {
            Log.w(javaClass.name, "Error while getting double setting: ${e.message}")
            null
        }
    }
}
