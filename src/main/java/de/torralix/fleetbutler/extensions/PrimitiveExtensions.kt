/*
 * Uppercases the first character and lowercases the rest, independent of device locale.
 */
package de.torralix.fleetbutler.extensions

import java.util.Locale

fun String.capitalizeFirstLetter(): String {
    return if (this.isNotEmpty()) {
        this.substring(0, 1).uppercase(Locale.ROOT) + this.substring(1).lowercase(Locale.ROOT)
    } else {
        this
    }
}
