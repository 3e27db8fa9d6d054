/*
 * Fulfils HelpersProviderSource by forwarding each call to a static helper object, passing the
 * injected activity context where the helper needs one. It holds no state beyond that context, so
 * results depend entirely on the helpers. Callers can depend on the interface instead of the
 * static helpers.
 */
package de.torralix.fleetbutler.data

import android.content.Context
import dagger.hilt.android.qualifiers.ActivityContext
import de.torralix.fleetbutler.helper.BiometricHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.StaticRedirectsHelper
import de.torralix.fleetbutler.helper.SurveyHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler_sdk.models.Team
import java.util.Date
import javax.inject.Inject

class HelpersProvider @Inject constructor(
    @ActivityContext val context: Context,
) : HelpersProviderSource {

    override fun appSupportsInAppSurvey(): Boolean {
        return SurveyHelper.appSupportsInAppSurvey(context)
    }

    override fun isSurveyConsentAgreed(): Boolean {
        return SurveyHelper.isSurveyConsentAgreed(context)
    }

    /**
     * The team-based lookups here and below pass only the team, not the context.
     */
    override fun getSubscriptionsManagementUrl(forTeam: Team): String? {
        return TeamHelper.getSubscriptionsManagementUrl(forTeam)
    }

    override fun formatDate(date: Date): String {
        return PrintHelper.formatDate(date)
    }

    override fun getInvoiceUrl(forTeam: Team): String? {
        return TeamHelper.getInvoicesUrl(forTeam)
    }

    override fun getNewsletterConsentText(forTeam: Team): String? {
        return TeamHelper.getNewsletterConsentText(forTeam)
    }

    /**
     * Opens the privacy URL through the context rather than returning it.
     */
    override fun openPrivacyUrl(forTeam: Team) {
        StaticRedirectsHelper.openPrivacyUrl(context, forTeam)
    }

    override fun openImprintUrl(forTeam: Team) {
        StaticRedirectsHelper.openImprintUrl(context, forTeam)
    }

    override fun shouldShowPinBiometricCheckMark(forTeam: Team): Boolean {
        return UserPinHelper.shouldShowPinBiometricCheckMark(context, forTeam)
    }

    // Biometric

    override fun isBiometricAllowed(): Boolean {
        // Biometric permission is read and written through UserPinHelper, while device capability
        // checks go through BiometricHelper.
        return UserPinHelper.isBiometricAllowed(context)
    }

    override fun setIsBiometricAllowed(isBiometricAllowed: Boolean) {
        return UserPinHelper.setIsBiometricAllowed(context, isBiometricAllowed)
    }

    override fun isHardwareSupported(): Boolean {
        return BiometricHelper.isHardwareSupported(context)
    }

    override fun isFingerprintAvailable(): Boolean {
        return BiometricHelper.isFingerprintAvailable(context)
    }

    override fun isEligibleToAllowBiometric(): Boolean {
        return UserPinHelper.isEligibleToAllowBiometric(context)
    }
}
