/*
 * Sends the user into the right driver-license verification screen. checkLatestState shows the
 * global progress, optionally scopes the API to a team, then fetches the latest verification info
 * through a Graphiti call. The reply leads to one of three outcomes: the status screen, an error
 * when no attempts remain, or a new check. A new check is digital or manual depending on the
 * team's feature flag; the digital path first requests a link and then opens its activity with the
 * consent data. Each network call shows progress before it starts and clears it in the callback's
 * finished(); only BaseActivity hosts show progress at all.
 */
package de.torralix.fleetbutler.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.activities.DigitalLicenseCheckActivity
import de.torralix.fleetbutler.activities.DriverLicenseVerificationInfoActivity
import de.torralix.fleetbutler.activities.ManualLicenseCheckActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.models.EnumGraphitiCurrentDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.GraphitiDriverLicenseVerificationInfo
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Link
import de.torralix.fleetbutler_sdk.models.Team
import java.io.Serializable

class LicenseCheckHelper {

    companion object {

        @JvmStatic
        fun checkLatestState(activity: Activity) {
            checkLatestState(activity, null)
        }

        @JvmStatic
        fun checkLatestState(activity: Activity, forTeam: Team?) {
            // This progress is cleared only in the finished() callback of the request started
            // below.
            showProgress(activity)
            fetchLatestState(activity, forTeam)
        }

        // Scopes the request to the given team when it has an id
        private fun fetchLatestState(activity: Activity, forTeam: Team?) {
            val api = Api.getInstance()
            // A team whose id is null is treated like no team.
            val teamId = forTeam?.id?.toString()

            // The fetch runs inside the forTeam callback, so it starts only after the API has been
            // scoped to the team. In the else branch forTeam is not passed on, so a team with a
            // null id ends up as null in every later intent.
            if (teamId != null) { api.forTeam(teamId) { fetchAndHandleState(activity, forTeam) } }
                else { fetchAndHandleState(activity) }
        }

        private fun fetchAndHandleState(activity: Activity, forTeam: Team? = null) {
            // The builder is exported without setting anything, so the request carries only the
            // builder's default params.
            val paramsBuilder = ParamsForGraphitiCallBuilder()
            val params = paramsBuilder.export()

            val graphitiApi = Api.GraphitiApi<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>()
            graphitiApi.getGraphitiCallResults(
                activity,
                GraphitiGenericResponse(GraphitiDriverLicenseVerificationInfo::class.java).classType,
                listOf("driver_license_verifications", "info"),
                params,
                object : GraphitiBasicCallback<GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>>(activity) {
                    override fun success(t: GraphitiGenericResponse<GraphitiDriverLicenseVerificationInfo>) {
                        super.success(t)
                        // data may be null; handleVerificationResponse treats a null info like "no
                        // status and unknown attempts".
                        handleVerificationResponse(activity, t.data, forTeam)
                    }

                    override fun finished() {
                        // success() does not dismiss the progress, so this is the only place it is
                        // cleared for this request.
                        super.finished()
                        dismissProgress(activity)
                    }
                }
            )
        }

        /**
         * Decision table: a non-null latest status always opens the status screen, whatever the
         * attempt count. With no status, remaining 0 (or below) shows an error and logs. Remaining
         * null or 2 starts a new check. A null info object has a null status and null remaining,
         * so it also starts a new check.
         */
        internal fun handleVerificationResponse(activity: Activity,
                                                driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo?,
                                                forTeam: Team?) {
            if (driverLicenseVerificationInfo?.latestDriverLicenseVerificationStatus == null) {
                val remainingAttempts = driverLicenseVerificationInfo?.remainingNumberOfAttempts

                if (remainingAttempts != null && remainingAttempts <= 0) {
                    ErrorHelper.showError(activity, activity.getString(R.string.common_error_message))
                    log("No more verification attempts left")
                } else {
                    startVerificationDirectly(activity, forTeam)
                }
            } else {
                openLatestLicenseVerificationStatus(activity, driverLicenseVerificationInfo, forTeam)
            }
        }

        @JvmStatic
        fun startVerificationDirectly(activity: Activity, forTeam: Team?) {
            // If either the authorization or the selected team is missing, nothing opens and no
            // message is shown.
            val authorization = Api.getInstance().authorization
            val selectedTeam = Api.getInstance().selectedTeam

            if (authorization != null && selectedTeam != null) {
                // The feature flag is read from forTeam, not from the selectedTeam checked above.
                if (TeamHelper.featureDigitalLicenseCheck(forTeam)) {
                    openDigitalCheck(activity, forTeam)
                } else {
                    // The manual path is opened without forTeam, so its intent carries a null
                    // team.
                    openManualCheck(activity, false, false)
                }
            }
        }

        @JvmStatic
        private fun openDigitalCheck(activity: Activity, forTeam: Team?){
            val api = Api.getInstance()
            val teamId = forTeam?.id?.toString()

            // This mirrors fetchLatestState: the link request runs only after scoping, or unscoped
            // with a null team.
            if (teamId != null) { api.forTeam(teamId) { performDigitalLicenseCheck(activity, forTeam) } }
                else { performDigitalLicenseCheck(activity, null) }
        }

        private fun performDigitalLicenseCheck(activity: Activity, forTeam: Team?) {
            // Progress is shown again here because the earlier progress was already dismissed when
            // the info request finished.
            showProgress(activity)
            val api = Api.getInstance()
            api.performDigitalLicenseCheck(activity,
                object : BasicCallback<Link>(activity) {
                    override fun success(link: Link) {
                        super.success(link)

                        val i = Intent(activity, DigitalLicenseCheckActivity::class.java).apply {
                            putExtra("ARGUMENT_TITLE", activity.getString(R.string.tutorial_license_check_digital_title))
                            putExtra("ARGUMENT_DRAWABLE_ID", R.drawable.image_video_license_check_digital)
                            putExtra("ARGUMENT_INTRODUCTION", activity.getString(R.string.tutorial_license_check_digital_introduction_text))
                            putExtra("ARGUMENT_INSTRUCTIONS", activity.getString(R.string.tutorial_license_check_digital_description_text))
                            // The cast selects the Serializable overload of putExtra, which also
                            // accepts a null value.
                            putExtra("ARGUMENT_IS_CONSENT_NEEDED", link.consentRequired as Serializable?)
                            putExtra("ARGUMENT_CONSENT_TEXT", link.consentText)
                            putExtra("ARGUMENT_SELECTED_TEAM", forTeam)
                        }
                        activity.startActivity(i)
                        // The transition must be called right after startActivity so it applies to
                        // this launch.
                        activity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
                    }

                    override fun finished() {
                        super.finished()
                        dismissProgress(activity)
                    }
                })
        }

        @JvmStatic
        fun openManualCheck(activity: Activity, isFallback: Boolean, isMinimalView: Boolean) {
            openManualCheck(activity, isFallback, isMinimalView, null)
        }

        @JvmStatic
        fun openManualCheck(activity: Activity, isFallback: Boolean, isMinimalView: Boolean, forTeam: Team?) {
            activity.startActivity(getManualIntent(activity, isFallback, isMinimalView, forTeam))
            // The minimal view slides in from the right, and the full view slides in from the
            // bottom.
            activity.overridePendingTransitionOpen(if (isMinimalView) R.anim.slide_from_right else R.anim.slide_from_bottom, R.anim.hold)
        }

        @JvmStatic
        fun getManualIntent(context: Context, isFallback: Boolean, isMinimalView: Boolean): Intent {
            return getManualIntent(context, isFallback, isMinimalView, null)
        }

        @JvmStatic
        fun getManualIntent(context: Context, isFallback: Boolean, isMinimalView: Boolean, forTeam: Team?): Intent {
            // The intent is returned rather than started so callers can launch it themselves, for
            // example for a result. isFallback and isMinimalView are passed through unchanged for
            // the target screen.
            val i = Intent(context, ManualLicenseCheckActivity::class.java).apply {
                putExtra("ARGUMENT_TITLE", context.getString(R.string.tutorial_license_check_manual_title))
                putExtra("ARGUMENT_DRAWABLE_ID", R.drawable.image_video_license_check_manual)
                putExtra("ARGUMENT_INTRODUCTION", context.getString(R.string.tutorial_license_check_manual_introduction_text))
                putExtra("ARGUMENT_INSTRUCTIONS", context.getString(R.string.tutorial_license_check_manual_description_text))
                putExtra("ARGUMENT_IS_FALLBACK", isFallback)
                putExtra("ARGUMENT_IS_MINIMAL_VIEW", isMinimalView)
                putExtra("ARGUMENT_SELECTED_TEAM", forTeam)
            }

            return i
        }

        @JvmStatic
        fun openLatestLicenseVerificationStatus(activity: Activity?, driverLicenseVerificationInfo: GraphitiDriverLicenseVerificationInfo?, forTeam: Team? = null) {
            // The method returns without doing anything if either value is null, so callers with a
            // nullable activity or info need no checks of their own.
            if (activity == null || driverLicenseVerificationInfo == null) return

            val i = Intent(activity, DriverLicenseVerificationInfoActivity::class.java).apply {
                putExtra("ARGUMENT_DRIVER_LICENSE_VERIFICATION_INFO", driverLicenseVerificationInfo)
                putExtra("ARGUMENT_SELECTED_TEAM", forTeam)
            }
            activity.startActivity(i)
            activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }

        @JvmStatic
        fun getCurrentVerificationStatusDrawable(currentDriverLicenseVerificationStatus: EnumGraphitiCurrentDriverLicenseVerificationStatus?): Int? {
            // A null status gives a null drawable, so callers decide what to show. The when below
            // has no else; it is exhaustive over the four enum constants, and adding a constant
            // makes it fail to compile until it is mapped.
            if (currentDriverLicenseVerificationStatus == null) return null

            return when (currentDriverLicenseVerificationStatus) {
                // Both a missing license and an expired license map to the locked icon.
                EnumGraphitiCurrentDriverLicenseVerificationStatus.MISSING,
                EnumGraphitiCurrentDriverLicenseVerificationStatus.EXPIRED -> {
                    R.drawable.ic_driving_license_locked
                }
                EnumGraphitiCurrentDriverLicenseVerificationStatus.VALID -> {
                    R.drawable.ic_driving_license_verified
                }
                EnumGraphitiCurrentDriverLicenseVerificationStatus.ABOUT_TO_EXPIRE -> {
                    R.drawable.ic_driving_license_warning
                }
            }
        }

        @JvmStatic
        private fun showProgress(activity: Activity) {
            // Hosts that are not a BaseActivity get no progress indicator; dismissProgress applies
            // the same check, so show and dismiss stay paired.
            if (activity is BaseActivity) {
                activity.showGlobalProgress()
            }
        }

        @JvmStatic
        private fun dismissProgress(activity: Activity) {
            if (activity is BaseActivity) {
                activity.dismissGlobalProgress()
            }
        }

        /**
         * Inside the companion object, javaClass and hashCode() refer to the companion instance,
         * so the logged tag is "Companion" and the id is the companion's hash.
         */
        private fun log(message: String) { RemoteLogHelper.log(Log.DEBUG, message, javaClass.simpleName, hashCode()) }
    }
}
