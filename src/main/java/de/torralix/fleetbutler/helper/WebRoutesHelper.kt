/*
 * Opens web pages from the app, preferring a Custom Tab and falling back to a plain VIEW intent
 * for the default browser. openUrlInChromeTab is the main entry: when a web login is required it
 * asks the Api for a login URL that redirects to the target, and otherwise uses the target
 * directly. Either URL then goes through buildUrl, which appends query parameters via
 * buildDynamicUrl, and then into open. open launches a Custom Tab only when getCustomTabsPackages
 * finds a handler that supports it, and otherwise hands off to openUrl.
 */
package de.torralix.fleetbutler.helper

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.browser.customtabs.CustomTabsIntent

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.WebLoginResponse

import java.net.MalformedURLException
import java.net.URL

import org.json.JSONObject

/**
 * Helper for opening web app urls in Custom Tabs or the browser.
 * Routes requiring logged-in users are opened through a webLogin Url returned by the API.
 */
class WebRoutesHelper {

    /**
     * Extra entry for the Custom Tab menu; open skips any item whose label or intent is null, so
     * half-filled items are ignored rather than rejected.
     */
    class MenuItem {
        var label: String? = null
        var intent: PendingIntent? = null
    }

    companion object {
        @JvmStatic
        private fun open(context: Context?, url: String?) {
            // Sends an empty headers Bundle and no menu items.
            open(context, url, Bundle())
        }

        /**
         * Opens the URL in a CustomTabsIntent.
         *
         * Android Custom Tabs ("in-app browser")
         */
        @JvmStatic
        fun open(context: Context?, url: String?, headers: Bundle?, vararg menuItems: MenuItem) {
            if (url == null || context == null) {
                return
            }
            val builder = CustomTabsIntent.Builder()
            for (menuItem in menuItems) {
                val label = menuItem.label
                val intent = menuItem.intent
                if (!(label == null || intent == null)) {
                    builder.addMenuItem(label, intent)
                }
            }
            val intent = builder.build()
            // The headers Bundle is attached under the browser headers extra as passed, including
            // when it is null.
            intent.intent.putExtra("com.android.browser.headers", headers)

            // A Custom Tab is tried only if some installed VIEW handler also exposes the Custom
            // Tabs service; if none does, or launching throws any Exception, the URL goes to the
            // default browser instead.
            val customTabsPackages = getCustomTabsPackages(context)
            if (customTabsPackages.isNotEmpty()) {
                try {
                    intent.launchUrl(context, Uri.parse(url))
                } catch (ex: java.lang.Exception) {
                    openUrl(context, url)
                }
            } else {
                openUrl(context, url)
            }
        }


        /**
         * Function to open a url in the default browser app.
         */
        @JvmStatic
        fun openUrl(context: Context?, url: String?) {
            if (context == null || url == null) {
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                context.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                // Only ActivityNotFoundException is caught: when no app can view the URL, the user
                // gets the no-browser error through ErrorHelper instead of a crash.
                ErrorHelper.onApiError(context, context.getString(R.string.no_browser_app_error))
            }
        }

        /**
         * Opens URL in ChromeTab.
         *
         * @param url               Target URL address
         * @param isInAppContext    pass context=in_app query param
         * @param isWebLogInRequired   if true open the url through a web login url from the API, otherwise pass url parameter directly to ChromeTab
         */
        @JvmStatic
        @JvmOverloads
        fun openUrlInChromeTab(
            context: Context?,
            url: String?,
            isInAppContext: Boolean,
            isWebLogInRequired: Boolean,
            isUserAgentNeeded: Boolean = false,
            isTeamIdNeeded: Boolean = false,
            teamId: String? = null
        ) {
            // Null context, null URL and the empty string all return without opening anything.
            if (url != null && context != null && !TextUtils.isEmpty(url)) {
                if (isWebLogInRequired) {
                    // The target URL becomes the login redirect; the request is asynchronous, so
                    // the page opens later in one of the callbacks below.
                    val builder = Api.ParamsForCreateWebLoginUrlBuilder()
                    builder.setRedirect(url)
                    Api.getInstance()
                        .createWebLoginUrl(context, builder,
                            object : BasicCallback<WebLoginResponse>(context) {
                                override fun success(data: WebLoginResponse) {
                                    super.success(data)
                                    // If the response carries no login URL, nothing is opened.
                                    val webLoginUrl = data.webLoginUrl ?: return
                                    if (isInAppContext) {
                                        if (webLoginUrl.contains("?context=in_app")) {
                                            // strip the in-app context param from the response's login url
                                            data.webLoginUrl =
                                                data.webLoginUrl?.replace("?context=in_app","")
                                        }
                                    }
                                    // Uses the stripped URL, or the unmodified login URL if the
                                    // stripped value is null.
                                    open(
                                        context,
                                        buildUrl(
                                            originalUrl = data.webLoginUrl ?: webLoginUrl,
                                            isInAppContext = isInAppContext,
                                            isUserAgentNeeded = isUserAgentNeeded,
                                            isTeamIdNeeded = isTeamIdNeeded,
                                            teamId = teamId
                                        )
                                    )
                                }

                                // When the login request fails, the original target opens without
                                // a login, with the same query parameters.
                                override fun failure(error: Callback.Error, data: JSONObject?) {
                                    open(
                                        context,
                                        buildUrl(
                                            originalUrl = url,
                                            isInAppContext = isInAppContext,
                                            isUserAgentNeeded = isUserAgentNeeded,
                                            isTeamIdNeeded = isTeamIdNeeded,
                                            teamId = teamId
                                        )
                                    )
                                }
                            })
                } else {
                    // No login needed: the target URL only gets the requested query parameters.
                    open(
                        context,
                        buildUrl(
                            originalUrl = url,
                            isInAppContext = isInAppContext,
                            isUserAgentNeeded = isUserAgentNeeded,
                            isTeamIdNeeded = isTeamIdNeeded,
                            teamId = teamId
                        )
                    )
                }
            }
        }

        @JvmStatic
        fun buildUrl(
            originalUrl: String,
            isInAppContext: Boolean,
            isUserAgentNeeded: Boolean,
            isTeamIdNeeded: Boolean,
            teamId: String? = null
        ): String {
            // mutableMapOf keeps insertion order, so parameters are always appended as context,
            // scheme, user_agent, team_id, each only when its flag applies.
            val queryParams: MutableMap<String, String> = mutableMapOf()
            if (isInAppContext) {
                queryParams["context"] = "in_app"
                queryParams["scheme"] = "moqo"
            }
            if (isUserAgentNeeded) {
                queryParams["user_agent"] = "flex"
            }
            if (isTeamIdNeeded) {
                // An explicit teamId wins over the Api's selected team; if both are null, team_id
                // is left out even though it was requested.
                val teamIdParam = teamId
                    ?: Api.getInstance().selectedTeam?.id?.toString()
                if (teamIdParam != null) {
                    queryParams["team_id"] = teamIdParam
                }
            }
            // No path segments are added here, so the result is the original URL plus the query
            // string, or the URL unchanged when every flag is false.
            return buildDynamicUrl(baseURL = originalUrl, pathSegments = arrayOf(), params = queryParams)
        }

        /**
         * Builds a dynamic URL by appending path segments and query parameters.
         */
        @JvmStatic
        fun buildDynamicUrl(
            baseURL: String,
            pathSegments: Array<String>,
            params: Map<String, String>? = null
        ): String {
            // Keys and values are inserted exactly as given, with no URL encoding.
            val urlBuilder = StringBuilder(baseURL)

            // Append path segments
            for (segment in pathSegments) {
                urlBuilder.append("/$segment")
            }

            // Append query parameters
            if (!params.isNullOrEmpty()) {
                val arePathSegmentsAdded = !containsQueryParams(baseURL)
                urlBuilder.append(if (arePathSegmentsAdded) "?" else "&")
                val queryParams =
                    params.map { "${it.key}=${it.value}" } // Convert key-value pairs to "key=value" strings
                urlBuilder.append(queryParams.joinToString("&")) // Join the strings with "&"
            }

            return urlBuilder.toString()
        }

        @JvmStatic
        fun containsQueryParams(urlString: String?): Boolean {
            return try {
                // URL.query is null when there is no query part; a string that URL cannot parse,
                // such as one with an unknown protocol, throws MalformedURLException and counts as
                // having no query.
                val query = URL(urlString).query
                !query.isNullOrEmpty() && query.isNotEmpty()
            } catch (e: MalformedURLException) {
                false
            }
        }

        @JvmStatic
        fun getCustomTabsPackages(context: Context): ArrayList<ResolveInfo> {
            // Any http address works as a probe, because it only serves to list the apps that
            // handle web VIEW intents.
            val pm = context.packageManager
            // Get default VIEW intent handler.
            val activityIntent = Intent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("http://www.example.com"))
            // Get all apps that can handle VIEW intents.
            val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
            val packagesSupportingCustomTabs = ArrayList<ResolveInfo>()
            for (info in resolvedActivityList) {
                val serviceIntent = Intent()
                // A package that declares a service for this action supports Custom Tabs.
                serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                serviceIntent.setPackage(info.activityInfo.packageName)
                // Check if this package also resolves the Custom Tabs service.
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info)
                }
            }
            return packagesSupportingCustomTabs
        }
    }
}
