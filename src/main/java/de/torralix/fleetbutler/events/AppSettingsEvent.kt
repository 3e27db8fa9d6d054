/*
 * Settings-screen events: show a message or error by string resource id, or request an editor for
 * a named setting.
 */
package de.torralix.fleetbutler.events

sealed class AppSettingsEvent {
    data class ShowMessage(val messageResId: Int) : AppSettingsEvent()
    data class ShowError(val messageResId: Int) : AppSettingsEvent()
    data class ShowEditDialog<T>(val settingName: String,
                                 val currentValue: T) : AppSettingsEvent()
}
