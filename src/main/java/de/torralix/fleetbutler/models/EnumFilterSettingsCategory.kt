package de.torralix.fleetbutler.models

/**
 * The group a booking filter belongs to. The names are parcelled by FilterSettingsItem, so renaming
 * one breaks restoring saved filters.
 */
enum class EnumFilterSettingsCategory {
    BOOKING_STATE,
    BOOKING_DRIVER_LOGS
}
