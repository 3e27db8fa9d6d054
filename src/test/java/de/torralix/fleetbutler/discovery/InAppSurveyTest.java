/*
 * Checks that opening a booking that starts later brings up the in-app survey only with consent
 * and with surveys switched on, and that the answers reach the survey service. Before each test a
 * local survey service is started on a free port, the survey library is pointed at it and reset,
 * and the driver signs in; the @After step undoes these in reverse. surveyOpenedByTheBooking opens
 * the booking screen and watches the started intents for the survey screen. choose and submit act
 * on the survey's views and then idle the main looper.
 */
package de.torralix.fleetbutler.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talsano.service.SurveyServiceStub;
import com.talsano.surveys.SurveyActivity;
import com.talsano.surveys.Talsano;

import de.torralix.fleetbutler.Backend;
import de.torralix.fleetbutler.Screens;
import de.torralix.fleetbutler.activities.BookingDetailsActivity;
import de.torralix.fleetbutler.helper.SurveyHelper;
import de.torralix.fleetbutler.helper.SurveyHelper.EnumSurveyConsentState;
import de.torralix.fleetbutler_sdk.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static de.torralix.fleetbutler.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app surveys (job 31): the booking screen of a booking that starts later raises show_survey
 * through SurveyHelper; the survey service stand-in's survey asks for a date, the vehicles used
 * (multiple choice), a star rating (3 to 5 stars skip the text question) and a CSAT.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppSurveyTest {
    /**
     * Id handed to Screens.booking for the booking that starts later.
     */
    private static final int BOOKING_IN_TWO_DAYS = 2;

    @Rule
    public final Backend.Running backend = Backend.running();
    private SurveyServiceStub surveys;

    @Before
    public void signedInWithTheSurveyServiceRunning() throws Exception {
        // Port 0 lets the service take a free port, which getPort reads back for the URL.
        surveys = SurveyServiceStub.start(0);
        System.setProperty("talsano.service.url", "http://localhost:" + surveys.getPort() + "/");
        Talsano.INSTANCE.reset(); // the library is a process-wide object: nothing of an earlier start stays
        // Signing in happens after the reset, so the library starts from an empty state for this
        // driver.
        Backend.signIn();
        Screens.installPlayServices();
    }

    @After
    public void cleanUp() throws Exception {
        // Reset and clearing the property keep this test's service out of later tests; the service
        // is stopped last, once nothing points at it.
        Talsano.INSTANCE.reset();
        System.clearProperty("talsano.service.url");
        Screens.clearAppSettings();
        surveys.stop();
    }

    /** Opens the booking as the dashboard does and returns the survey screen it brought up, or null. */
    private static Intent surveyOpenedByTheBooking() throws InterruptedException {
        Intent intent = new Intent(context(), BookingDetailsActivity.class).putExtra("ARGUMENT_BOOKING", Screens.booking(BOOKING_IN_TWO_DAYS));
        Screens.start(intent);
        // Polls for up to 1.5 seconds, idling the main looper in 50 ms steps; if no survey screen
        // starts in that time, null is returned.
        long end = System.currentTimeMillis() + 1_500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes each intent it returns, so this drains every started
            // screen and skips those that are not the survey.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(SurveyActivity.class.getName())) return started;
            }
            // A real sleep lets background threads, such as the requests to the survey service,
            // progress between looper steps.
            Thread.sleep(10);
        }
        return null;
    }

    private static void submit(Activity survey) {
        survey.findViewById(com.talsano.surveys.R.id.view_micro_survey_card_submit).performClick();
        idle();
    }

    private static void choose(Activity survey, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches parts of texts and ignores case, so the exact-text filter
        // below is needed; "4" could otherwise match other labels.
        survey.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.stream().filter(v -> ((TextView) v).getText().toString().equals(text)).findFirst().orElseThrow();
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /** Longer than the survey's debouncing of clicks, so that none is dropped. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void withConsentABookingThatStartsLaterOpensTheSurveyWhoseAnswersReachTheService() throws Exception {
        // Consent is stored before the booking opens, so the booking screen can raise the survey.
        SurveyHelper.setSurveyConsentState(context(), EnumSurveyConsentState.AGREED);
        Intent opened = surveyOpenedByTheBooking();
        assertTrue("a survey opened", opened != null);

        Activity survey = Screens.start(opened);
        // The date question is submitted with its default value, today.
        submit(survey); // the date: today
        choose(survey, "Kick scooter");
        submit(survey);
        // A rating of 3 to 5 stars skips the text question, so the CSAT comes next.
        choose(survey, "4"); // four stars skip the text question
        choose(survey, "Happy");
        // Answering the CSAT ends the survey screen.
        assertTrue(survey.isFinishing());

        Backend.await("the answers", () -> !surveys.getResponses(1).isEmpty());
        Map<String, Object> response = surveys.getResponses(1).get(0);
        // The traits carry the signed-in driver's id as a string.
        assertEquals(Map.of("mq_user_id", String.valueOf(Api.getInstance().getCurrentUser().id)), response.get("traits"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> answers = (List<Map<String, Object>>) response.get("answers");
        // One answer for each question asked, in order; the skipped text question has no entry.
        assertEquals(List.of(11, 12, 13, 15), answers.stream().map(a -> a.get("pointId")).toList());
        // The date answer is today in the same yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), answers.get(0).get("content"));
        assertEquals(List.of(123), answers.get(1).get("answerIds"));
        assertEquals(List.of(154), answers.get(3).get("answerIds"));
    }

    @Test
    public void withoutConsentOrWithSurveysSwitchedOffNoSurveyOpens() throws Exception {
        // A driver never asked for consent gets no survey.
        assertNull("a new user has not been asked", surveyOpenedByTheBooking());
        for (EnumSurveyConsentState refused : List.of(EnumSurveyConsentState.MAYBE_LATER, EnumSurveyConsentState.DONT_ASK)) {
            SurveyHelper.setSurveyConsentState(context(), refused);
            assertNull(refused.name(), surveyOpenedByTheBooking());
        }

        SurveyHelper.setSurveyConsentState(context(), EnumSurveyConsentState.AGREED);
        // Even with consent agreed, the app setting switched off prevents the survey.
        Screens.overrideAppSetting("support_in_app_survey", false);
        assertNull("surveys switched off", surveyOpenedByTheBooking());
    }
}
