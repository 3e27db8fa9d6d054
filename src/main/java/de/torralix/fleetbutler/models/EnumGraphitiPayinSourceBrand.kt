/*
 * Maps a card brand string to an enum entry holding its lowercase key and a drawable icon.
 */
package de.torralix.fleetbutler.models

import de.torralix.fleetbutler.R

enum class EnumGraphitiPayinSourceBrand(
    val value:String,
    val iconResId: Int
) {
    MASTERCARD("mastercard", R.drawable.master_card),
    VISA("visa", R.drawable.visa),
    AMEX("amex", R.drawable.american_express),
    DEFAULT("card", R.drawable.default_creditcard);

    companion object {
        /**
         * Matches case-insensitively, so "VISA" gives VISA, and null or an unlisted brand falls
         * back to DEFAULT.
         */
        @JvmStatic
        fun fromString (value:String?) = entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: DEFAULT
    }
}
