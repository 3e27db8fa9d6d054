package com.talsano.surveys

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.talsano.surveys.answers.SurveyStore
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.infrastructure.image.ImageLoader
import com.talsano.surveys.infrastructure.network.SurveyServiceClient
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.targeting.ActiveEvent
import com.talsano.surveys.targeting.displayfilter.arePropertiesSatisfiedBy
import com.talsano.surveys.targeting.displayfilter.isNameSatisfiedBy
import com.talsano.surveys.traits.UserTrait
import java.util.concurrent.Executors

/**
 * The library's entry point. After init, invoked events and entered screens show the first survey
 * whose trigger they match; the answers go back to the survey service when the survey ends.
 * Call it from the main thread.
 */
object Talsano {
    private const val TAG = "Talsano"

    /**
     * Where the survey service is: this system property, else the manifest meta-data of that name.
     */
    private const val SERVICE_URL_PROPERTY = "talsano.service.url"
    private const val SERVICE_URL_META_DATA = "com.talsano.surveys.SERVICE_URL"

    private var appContext: Context? = null
    private var client: SurveyServiceClient? = null
    private val userTraits = LinkedHashMap<String, String>()
    private val enteredScreens = HashSet<String>()
    private var isSurveyShowing = false
    private val executor = Executors.newSingleThreadExecutor { Thread(it, TAG).apply { isDaemon = true } }
    private val imageLoader by lazy { ImageLoader() }

    fun init(context: Context) {
        // Callers init before every call, so only the first call after a reset does anything.
        if (client != null) return
        val appContext = context.applicationContext
        val serviceUrl = System.getProperty(SERVICE_URL_PROPERTY) ?: appContext.packageManager
            .getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(SERVICE_URL_META_DATA)
        if (serviceUrl == null) {
            Log.w(TAG, "No survey service set ($SERVICE_URL_META_DATA); surveys stay off")
            return
        }
        this.appContext = appContext
        client = SurveyServiceClient(serviceUrl)
    }

    fun setUserTrait(trait: UserTrait) {
        userTraits[trait.key] = trait.value
    }

    fun enterScreen(screenName: String) {
        enteredScreens.add(screenName)
        // A screen's survey only opens if the user is still on the screen when it arrives.
        showFirstSurvey({ screenName in it.screenTriggers }, { screenName in enteredScreens })
    }

    fun leaveScreen(screenName: String) {
        enteredScreens.remove(screenName)
    }

    fun invokeEvent(eventName: String) {
        val event = ActiveEvent(eventName, emptyMap())
        showFirstSurvey({ survey ->
            survey.eventTriggers.any { it.isNameSatisfiedBy(event) && it.arePropertiesSatisfiedBy(event) }
        }, { true })
    }

    /**
     * Forgets the user and turns the library off until the next init.
     */
    fun reset() {
        userTraits.clear()
        enteredScreens.clear()
        client = null
        appContext = null
    }

    private fun showFirstSurvey(isTriggered: (Survey) -> Boolean, isStillWanted: () -> Boolean) {
        val client = client ?: return
        val context = appContext ?: return
        if (isSurveyShowing) return
        val traits = HashMap(userTraits)
        executor.execute {
            val surveys = try {
                client.fetchSurveys(traits)
            } catch (e: Exception) {
                Log.e(TAG, "Could not load the surveys", e)
                return@execute
            }
            Handler(Looper.getMainLooper()).post {
                val survey = surveys.firstOrNull { it.points.isNotEmpty() && isTriggered(it) }
                // Nothing opens after a reset, over another survey or once the trigger has passed.
                if (survey != null && this.client === client && !isSurveyShowing && isStillWanted()) {
                    show(context, client, survey, traits)
                }
            }
        }
    }

    private fun show(context: Context, client: SurveyServiceClient, survey: Survey, traits: Map<String, String>) {
        isSurveyShowing = true
        val store = SurveyStore()
        val engine = DisplayEngine(survey, store, imageLoader) { finished ->
            isSurveyShowing = false
            // Sent also when the survey was closed early, so the service knows it was seen.
            val answers = store.answers
            executor.execute {
                try {
                    client.sendResponse(survey.id, traits, answers, finished)
                } catch (e: Exception) {
                    Log.e(TAG, "Could not send the answers", e)
                }
            }
        }
        SurveyActivity.start(context, engine)
    }
}
