package de.torralix.fleetbutler.data

import de.torralix.fleetbutler.extensions.capitalizeFirstLetter

/**
 * One app setting: the resource name it overrides, how its value is typed, and the current value
 * (Boolean, String or Double, following the type).
 */
data class AppSetting(
    val name: String,
    val type: SettingType,
    val value: Any
) {
    /**
     * The name for display, e.g. "support_in_app_survey" gives "Support in app survey".
     */
    val formattedName: String
        get() = name.replace('_', ' ').capitalizeFirstLetter()
}
