/*
 * Runs the survey SDK against a local survey service stub and follows one survey from its event to
 * the stored response. The event starts an activity. The test builds that activity from the
 * started intent and answers its five cards through clicks and submits. It then reads the response
 * the stub received and checks traits, the finished flag and each answer. The finally block resets
 * the SDK, clears the service URL property and stops the stub, whether or not the test passed.
 */
package com.talsano.surveys

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talsano.service.SurveyServiceStub
import com.talsano.surveys.traits.UserTrait
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SurveyTest {

    @Test
    fun showSurveyEventOpensTheSurveyAndItsAnswersReachTheService() {
        // Port 0 lets the stub take any free port. The real port is then read back for the URL.
        val service = SurveyServiceStub.start(0)
        try {
            // Set before the SDK is initialised and cleared in finally, so other tests do not see
            // it.
            System.setProperty("talsano.service.url", "http://localhost:${service.port}/")
            val app = RuntimeEnvironment.getApplication()
            Talsano.init(app)
            Talsano.setUserTrait(UserTrait("mq_user_id", "42"))
            Talsano.invokeEvent("show_survey")

            // Each try first runs the main looper's due work. nextStartedActivity stays null until
            // the event has started the activity.
            val intent = await { idle(); shadowOf(app).nextStartedActivity }
            val activity = Robolectric.buildActivity(SurveyActivity::class.java, intent).setup().get()
            submit(activity) // the date: today
            click(activity, "Car")
            click(activity, "Bike")
            submit(activity)
            click(activity, "2") // two stars lead on to the text question
            activity.findViewById<EditText>(R.id.view_micro_survey_point_text_content_input).setText("More cars")
            submit(activity)
            click(activity, "Very happy") // the CSAT question ends the survey
            assertTrue(activity.isFinishing)

            // Polls until the stub has stored a response. The traits set above should come back
            // unchanged.
            val response = await { service.getResponses(1).firstOrNull() }
            assertEquals(mapOf("mq_user_id" to "42"), response["traits"])
            assertEquals(true, response["finished"])
            @Suppress("UNCHECKED_CAST")
            val answers = response["answers"] as List<Map<String, Any?>>
            // One answer per submitted card, in card order. The second answer holds both choices
            // clicked on its card.
            assertEquals(listOf(11, 12, 13, 14, 15), answers.map { it["pointId"] })
            assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), answers[0]["content"])
            assertEquals(listOf(121, 122), answers[1]["answerIds"])
            assertEquals(listOf(132), answers[2]["answerIds"])
            assertEquals("More cars", answers[3]["content"])
            assertEquals(listOf(155), answers[4]["answerIds"])
        } finally {
            Talsano.reset()
            System.clearProperty("talsano.service.url")
            service.stop()
        }
    }

    /**
     * Clicks the card's submit button, then idles so the next card is shown before the test looks
     * for it.
     */
    private fun submit(activity: SurveyActivity) {
        activity.findViewById<View>(R.id.view_micro_survey_card_submit).performClick()
        idle()
    }

    /** Clicks the view that handles clicks on the text shown. */
    private fun click(activity: SurveyActivity, text: String) {
        val found = ArrayList<View>()
        // Matching here is case-insensitive and on contained text, so it can return more views
        // than the exact label.
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // Keeps the one view whose text equals the label exactly. single fails if there is none,
        // or more than one.
        val label = found.single { (it as TextView).text.toString() == text }
        // Walks from the label up through its parents to the first view with a click listener,
        // since the label may not handle clicks itself. first throws if no such view exists.
        generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    private fun idle() {
        // Advances the main looper's clock by the interval and runs what falls due, so each click
        // comes after the debounce interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CLICK_INTERVAL_MS))
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds in all, and returns the first
     * non-null value. Otherwise it fails with an AssertionError.
     */
    private fun <T : Any> await(get: () -> T?): T {
        repeat(100) {
            get()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("Timed out")
    }

    private companion object {
        /** Longer than DebouncingOnClickListener's interval, so no click is dropped. */
        const val CLICK_INTERVAL_MS = 600L
    }
}
