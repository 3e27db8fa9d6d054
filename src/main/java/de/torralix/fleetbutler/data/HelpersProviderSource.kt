/*
 * Contract for helper lookups covering survey flags, team URLs and texts, date formatting and
 * biometric settings, fulfilled by HelpersProvider through delegation. The nullable String returns
 * may be null for a given team.
 */
package de.torralix.fleetbutler.data

import de.torralix.fleetbutler_sdk.models.Team
import java.util.Date

interface HelpersProviderSource {

    fun appSupportsInAppSurvey(): Boolean

    fun isSurveyConsentAgreed(): Boolean

    fun getSubscriptionsManagementUrl(forTeam: Team): String?

    fun formatDate(date: Date): String

    fun getInvoiceUrl(forTeam: Team): String?

    fun getNewsletterConsentText(forTeam: Team): String?

    fun openPrivacyUrl(forTeam: Team)

    fun openImprintUrl(forTeam: Team)

    /**
     * Takes a team, unlike the biometric methods below, which need no argument.
     */
    fun shouldShowPinBiometricCheckMark(forTeam: Team): Boolean
        // Biometric

    fun isBiometricAllowed(): Boolean

    fun setIsBiometricAllowed(isBiometricAllowed: Boolean)

    fun isHardwareSupported(): Boolean

    fun isFingerprintAvailable(): Boolean

    fun isEligibleToAllowBiometric(): Boolean
}
