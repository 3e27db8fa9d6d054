/*
 * Defines the closed set of actions a profile row can raise, so a handler can branch over them
 * exhaustively with a when expression.
 */
package de.torralix.fleetbutler.events

import de.torralix.fleetbutler_sdk.models.User

sealed class ProfileRowsEvent {
    /**
     * Unlike the other events, this one carries only the checkbox state and no User.
     */
    data class ChangeSurveyConsentState(val isChecked: Boolean): ProfileRowsEvent()
    data class ShowSurveyConsentPrivacy(val user: User): ProfileRowsEvent()
    data class ShowLegalDocs(val user: User): ProfileRowsEvent()
    data class ShowPaymentMethods(val user: User): ProfileRowsEvent()
    data class ShowDiscountCodes(val user: User): ProfileRowsEvent()
    data class ShowMyMobilityPlans(val user: User): ProfileRowsEvent()
    data class ShowPersonalData(val user: User): ProfileRowsEvent()
    data class ShowDeleteUserAccount(val user: User): ProfileRowsEvent()
    data class Logout(val user: User): ProfileRowsEvent()
}
