/*
 * Kinds of value a setting can hold: boolean, string or double.
 */
package de.torralix.fleetbutler.data

enum class SettingType {
    BOOLEAN,
    STRING,
    DOUBLE
}
