/*
 * Events raised from personal-data rows, each asking for one confirm or edit screen and carrying
 * the User whose data it shows.
 */
package de.torralix.fleetbutler.events

import de.torralix.fleetbutler_sdk.models.User

sealed class PersonalDataRowsEvent {
    /**
     * These are data classes, so two events holding equal User values compare equal.
     */
    data class ShowConfirmEmailAddress(val user: User) : PersonalDataRowsEvent()
    data class ShowEditAddress(val user: User) : PersonalDataRowsEvent()
    data class ShowEditBirthdate(val user: User) : PersonalDataRowsEvent()
    data class ShowEditEmail(val user: User) : PersonalDataRowsEvent()
    data class ShowEditLegalName(val user: User) : PersonalDataRowsEvent()
    data class ShowEditLicenseNumber(val user: User) : PersonalDataRowsEvent()
    data class ShowEditPhoneNumber(val user: User) : PersonalDataRowsEvent()
}
