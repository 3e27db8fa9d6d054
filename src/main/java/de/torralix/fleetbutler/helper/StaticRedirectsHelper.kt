/*
 * Opens web pages of the fleet portal and backend from the app, through
 * WebRoutesHelper.openUrlInChromeTab or, for the payment case, WebRoutesHelper.openUrl. Most
 * methods join a fixed base with a path, sometimes followed by a team suffix from TeamHelper. They
 * then pass flags that say whether a web login, user agent or team id is needed. The
 * account-options route depends on the team currently selected in the Api singleton. The payment
 * route first asks the backend for a web-login URL and opens a page only from its callback, and
 * every method returns quietly when given a null context or activity.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Team
import de.torralix.fleetbutler_sdk.models.WebLoginResponse
import java.util.Locale

class StaticRedirectsHelper
{
    companion object
    {
        // The team suffix is appended last, so with forTeam null the URL is the privacy-policy
        // path plus whatever TeamHelper returns for null; @JvmOverloads gives Java callers a
        // one-argument form.
        @JvmStatic
        @JvmOverloads
        fun openPrivacyUrl(context: Context?, forTeam: Team? = null)
        {
            if (context == null) return
            val url = String.format(Locale.getDefault(),
                "%s%s%s",
                "https://portal.fleet.example",
                "/redirect/privacy-policy",
                TeamHelper.getTeamUrlExtension(forTeam))
            WebRoutesHelper.openUrlInChromeTab(context, url, isInAppContext = true, isWebLogInRequired = false)
        }

        // Built the same way as the privacy URL, only with the site-notice path.
        @JvmStatic
        @JvmOverloads
        fun openImprintUrl(context: Context?, forTeam: Team? = null)
        {
            if (context == null) return
            val url = String.format(Locale.getDefault(),
                "%s%s%s",
                "https://portal.fleet.example",
                "/redirect/site-notice",
                TeamHelper.getTeamUrlExtension(forTeam))
            WebRoutesHelper.openUrlInChromeTab(context, url, isInAppContext = true, isWebLogInRequired = false)
        }

        @JvmStatic
        fun openServiceInstructions(context: Context?)
        {
            if (context == null) return
            val url = String.format(Locale.getDefault(),
                "%s%s",
                "https://portal.fleet.example",
                "/redirect/service-instructions")
            WebRoutesHelper.openUrlInChromeTab(context, url, isInAppContext = true, isWebLogInRequired = false, isUserAgentNeeded = true)
        }

        @JvmStatic
        fun openSuggestedTeamRegistration(context: Context?)
        {
            if (context == null) return
            // Unlike the other routes, scheme and domain come from the Api singleton, so this URL
            // follows the backend the SDK is configured for; the format supplies the :// between
            // them.
            val url = String.format(Locale.getDefault(), "%s://%s%s",
                Api.getInstance().backendScheme,
                Api.getInstance().backendDomain,
                "/teams/search/redirect_to_recommended_registration")
            WebRoutesHelper.openUrlInChromeTab(context, url, isInAppContext = true, isWebLogInRequired = false, isUserAgentNeeded = true)
        }

        @JvmStatic
        @JvmOverloads
        fun openHelpCenter(activity: Activity?, forTeamId: String? = null)
        {
            if (activity == null) return
            val url = String.format(Locale.getDefault(),
                "%s%s",
                "https://portal.fleet.example",
                "/contact")
            // Only this route passes isTeamIdNeeded, handing the optional forTeamId on to
            // WebRoutesHelper unchanged, including when it is null.
            WebRoutesHelper.openUrlInChromeTab(context = activity, url = url, isInAppContext = true, isWebLogInRequired = true, isUserAgentNeeded = true, isTeamIdNeeded = true, teamId = forTeamId)
        }

        @JvmStatic
        fun openAccountOptions(context: Context?)
        {
            if (context == null) return

            // The path embeds the selected team's id, e.g. team 42 gives
            // /d/42/js_user_profile/administration_details; without a selected team nothing opens
            // and a generic error message is shown instead.
            val teamId = Api.getInstance().selectedTeam?.id
            if (teamId != null)
            {
                val urlExtension = "/d/$teamId/js_user_profile/administration_details"

                val url = String.format(Locale.getDefault(),
                    "%s%s",
                    "https://portal.fleet.example",
                    urlExtension)
                WebRoutesHelper.openUrlInChromeTab(context, url, isInAppContext = true, isWebLogInRequired = true, isUserAgentNeeded = true)
            }
            else
            {
                ErrorHelper.onApiError(context, context.getString(R.string.common_error_message))
            }
        }

        @JvmStatic
        fun openWebProfileOnSofortPaymentMethod(context: Context?, teamId: Int)
        {
            if (context == null) return

            // The payment-details page built here is not opened directly but sent as the redirect
            // parameter of the web-login request.
            val encodedUrlExtension = WebRoutesHelper.buildDynamicUrl("https://portal.fleet.example",
                arrayOf("d", teamId.toString(), "js_user_profile", "payment_details"))

            val builder = Api.ParamsForCreateWebLoginUrlBuilder()
            builder.setRedirect(encodedUrlExtension)

            Api.getInstance().createWebLoginUrl(context, builder, object: BasicCallback<WebLoginResponse>(context){
                override fun success(webLoginResponse: WebLoginResponse)
                {
                    super.success(webLoginResponse)
                    // The page opens only from this callback; a response without a login URL ends
                    // here with nothing opened.
                    val webloginUrl = webLoginResponse.webLoginUrl ?: return
                    val params = mapOf<String, String>(
                        "create_with_type" to "sofort"
                    )

                    // No path segments are added; the login URL only gains create_with_type=sofort
                    // as a query parameter before being opened.
                    val url = WebRoutesHelper.buildDynamicUrl(baseURL = webloginUrl, pathSegments = arrayOf(), params = params)
                    WebRoutesHelper.openUrl(context, WebRoutesHelper.buildUrl(url, true, true, false))
                }
            })
        }
    }
}
