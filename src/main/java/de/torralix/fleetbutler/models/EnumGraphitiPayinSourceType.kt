/*
 * Maps a payment source kind string to an enum entry with its key and a drawable icon. Several
 * kinds share an icon: SEPA and SOFORT both use the SEPA icon, and most others use the generic
 * card icon.
 */
package de.torralix.fleetbutler.models

import de.torralix.fleetbutler.R

enum class EnumGraphitiPayinSourceType(
    val value:String,
    val iconResId:Int
) {
    CARD("card", R.drawable.default_creditcard),
    SEPA("sepa_debit", R.drawable.sepa),
    SOFORT("sofort", R.drawable.sepa),
    PAYPAL("paypal", R.drawable.ic_paypal),
    CREDITCARD_SCA("creditcard_sca", R.drawable.default_creditcard),
    ORGANIZATION("organization", R.drawable.default_creditcard),
    DEFAULT("default", R.drawable.default_creditcard);

    companion object {
        @JvmStatic
        fun fromString(kind: String?): EnumGraphitiPayinSourceType {
            // A null kind returns DEFAULT. Otherwise matching ignores case, so "PayPal" gives
            // PAYPAL and an unknown kind gives DEFAULT.
            if (kind == null) return DEFAULT
            return entries.firstOrNull { it.value.equals(kind, ignoreCase = true) } ?: DEFAULT
        }
    }
}
