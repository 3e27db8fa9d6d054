/*
 * Keeps the user's consent to in-app surveys in private shared preferences and drives the Talsano
 * survey SDK only when that consent and a resource flag both allow it. The consent state is stored
 * by enum name and read back as UNKNOWN when absent. Each screen, event and reset call checks the
 * same gate first. Screen and event calls then run init, which starts Talsano and attaches the
 * current user's id as a trait, before calling the SDK.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import android.util.Log
import com.talsano.surveys.Talsano
import com.talsano.surveys.traits.UserTrait
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.Api

class SurveyHelper
{
    // Only AGREED opens the SDK gate; UNKNOWN and MAYBE_LATER make isSurveyConsentRequired true,
    // while DONT_ASK does neither.
    enum class EnumSurveyConsentState
    {
        AGREED,
        DONT_ASK,
        MAYBE_LATER,
        UNKNOWN
    }

    // typeName is the exact string passed to Talsano.invokeEvent.
    enum class EnumSurveyEvents(val typeName: String)
    {
        SHOW_SURVEY("show_survey")
    }

    companion object
    {
        @JvmStatic
        val surveyToolPrivacyUrl: String
            get() = "https://redirects.fleet.example/policies/talsano"

        // region user consent preferences
        private const val PREFERENCES_KEY_SURVEY_CONSENT = "PREFERENCES_KEY_SURVEY_CONSENT"
        // The state is saved under this key as the enum constant's name, which
        // getSurveyConsentState turns back into a constant with valueOf.
        private const val KEY_SURVEY_CONSENT_STATE = "KEY_SURVEY_CONSENT_STATE"

        @JvmStatic
        fun getSurveyConsentState(context: Context): EnumSurveyConsentState
        {
            val prefs = context.getSharedPreferences(PREFERENCES_KEY_SURVEY_CONSENT, Context.MODE_PRIVATE)
            val stateName = prefs.getString(KEY_SURVEY_CONSENT_STATE, null)
            // No stored value, as after clearSurveyConsentState, maps to UNKNOWN.
            return if (stateName != null) EnumSurveyConsentState.valueOf(stateName) else EnumSurveyConsentState.UNKNOWN
        }

        @JvmStatic
        fun setSurveyConsentState(context: Context, state: EnumSurveyConsentState)
        {
            val prefs = context.getSharedPreferences(PREFERENCES_KEY_SURVEY_CONSENT, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(KEY_SURVEY_CONSENT_STATE, state.name)
            editor.apply()
        }

        @JvmStatic
        fun isSurveyConsentRequired(context: Context): Boolean
        {
            val state = getSurveyConsentState(context)
            // Consent is asked for only when the app supports surveys; a stored MAYBE_LATER keeps
            // it required, while DONT_ASK or AGREED ends it.
            return appSupportsInAppSurvey(context) && (state == EnumSurveyConsentState.UNKNOWN || state == EnumSurveyConsentState.MAYBE_LATER)
        }

        @JvmStatic
        fun isSurveyConsentAgreed(context: Context): Boolean
        {
            return getSurveyConsentState(context) == EnumSurveyConsentState.AGREED
        }

        @JvmStatic
        fun appSupportsInAppSurvey(context: Context?): Boolean
        {
            return ResourceHelper.getConfigurableBooleanResource(context, R.bool.support_in_app_survey)
        }

        @JvmStatic
        fun clearSurveyConsentState(context: Context?)
        {
            if (context == null) return
            // Clearing the whole preference file removes the stored state, so later reads fall
            // back to UNKNOWN and consent becomes required again if surveys are supported.
            context.getSharedPreferences(PREFERENCES_KEY_SURVEY_CONSENT, Context.MODE_PRIVATE).edit().clear().apply()
        }
        // endregion

        @JvmStatic
        private fun isAllowedToInitSurveySdk(context: Context): Boolean
        {
            // Both conditions are read fresh on every call, so a consent change takes effect on
            // the next screen or event call.
            return appSupportsInAppSurvey(context) && isSurveyConsentAgreed(context)
        }

        @JvmStatic
        fun init(context: Context)
        {
            // Talsano is initialised only when the feature is enabled and the user has agreed.
            if (!isAllowedToInitSurveySdk(context)) return

            Talsano.init(context)

            // identify user
            val user = Api.getInstance().currentUser
            // The trait is set only when a current user with an id exists; otherwise Talsano runs
            // without a user id.
            user?.id?.let {
                it.toString()?.let {
                    Talsano.setUserTrait(UserTrait("mq_user_id", it))
                }
            }
        }

        @JvmStatic
        fun enterScreen(context: Context, screenName: String)
        {
            if (!isAllowedToInitSurveySdk(context)) return

            // init runs before every screen or event call. The SDK is therefore initialised, and
            // the user trait set, before Talsano is used.
            init(context)
            Talsano.enterScreen(screenName)
        }

        @JvmStatic
        fun exitScreen(context: Context, screenName: String)
        {
            if (!isAllowedToInitSurveySdk(context)) return

            init(context)
            Talsano.leaveScreen(screenName)
        }

        @JvmStatic
        fun invokeEvent(context: Context, eventName: EnumSurveyEvents)
        {
            if (!isAllowedToInitSurveySdk(context)) return

            init(context)
            Talsano.invokeEvent(eventName.typeName)
        }

        @JvmStatic
        fun resetSdk(context: Context)
        {
            // Reset is skipped when the gate is closed and, unlike the screen and event calls,
            // does not run init first; any exception from Talsano.reset is logged and swallowed.
            if (!isAllowedToInitSurveySdk(context)) return

            try
            {
                Talsano.reset()
            }
            catch (e: Exception)
            {
                Log.e("SurveyHelper", "Error resetting SDK", e)
            }
        }
    }
}
