/*
 * Checks on SDK models: whether a user's customer has every required address part, and whether a
 * customer's additional fields list tax id or region.
 */
package de.torralix.fleetbutler.extensions

import de.torralix.fleetbutler_sdk.models.Customer
import de.torralix.fleetbutler_sdk.models.User

/**
 * A null customer gives false.
 */
fun User.isAddressProvided(): Boolean {
    return customer?.country != null &&
            customer?.townWithoutPostalCode != null &&
            customer?.streetWithoutHouseNumber != null &&
            customer?.houseNumber != null &&
            customer?.postalCode != null
}

fun Customer.hasTaxId(): Boolean {
    return this.additionalFields?.contains("tax_id") == true
}

fun Customer.hasRegion(): Boolean {
    return this.additionalFields?.contains("region") == true
}
