/*
 * Defines a closed set of events for team-specific profile rows, each variant carrying the Team,
 * User, URL or team id that its handler needs.
 */
package de.torralix.fleetbutler.events

import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.User

/**
 * Being sealed with all subclasses nested here, a when over these events can be exhaustive without
 * an else branch.
 */
sealed class TeamSpecificProfileRowsEvent {
    data class ChangeCurrentSelectedTeam(val team: Team): TeamSpecificProfileRowsEvent()
    data class ChangeGlobalSelectedTeam(val team: Team): TeamSpecificProfileRowsEvent()
    data class ShowSubscriptions(val subscriptionsManagementUrl: String): TeamSpecificProfileRowsEvent()
    data class ShowInvoices(val invoicesUrl: String): TeamSpecificProfileRowsEvent()
    /**
     * The team id is nullable, so this event can be raised without any team.
     */
    data class ShowHelpCenter(val teamId: String?): TeamSpecificProfileRowsEvent()
    data class ShowLicenseCheck(val user: User, val team: Team): TeamSpecificProfileRowsEvent()
    data class ShowImprint(val team: Team): TeamSpecificProfileRowsEvent()
    data class ShowLegalDocs(val team: Team): TeamSpecificProfileRowsEvent()
    data class ShowPrivacy(val team: Team): TeamSpecificProfileRowsEvent()
    data class ShowBiometricNotConfiguredAlert(val team: Team): TeamSpecificProfileRowsEvent()
    data class ShowBiometricPrompt(val team: Team): TeamSpecificProfileRowsEvent()
    data class ShowPinEntry(val team: Team): TeamSpecificProfileRowsEvent()
}
