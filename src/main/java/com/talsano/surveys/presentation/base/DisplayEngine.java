/*
 * Drives one survey from its first point. attach hands it the hosting activity and shows the
 * current point as a fragment in the content container. Each fragment then looks up its displayer
 * here, by the point id in its arguments. A submitted answer comes back through onAnswered, which
 * picks the next point, pushes the answered id on history and replaces the fragment; goBack pops
 * that history. Displayers are built once per point and cached, and closeSurvey and endSurvey
 * share the hasEnded flag, so onSurveyEnded fires only for whichever of them runs first.
 */
package com.talsano.surveys.presentation.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talsano.surveys.answers.SurveyAnswerFactory;
import com.talsano.surveys.answers.SurveyStore;
import com.talsano.surveys.entities.survey.Survey;
import com.talsano.surveys.entities.survey.SurveyMessages;
import com.talsano.surveys.entities.survey.questions.SurveyPoint;
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings;
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.survey.questions.question.date.SurveyPointDateSettings;
import com.talsano.surveys.entities.survey.questions.question.multiple.SurveyPointMultipleSettings;
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings;
import com.talsano.surveys.entities.survey.questions.question.text.SurveyPointTextSettings;
import com.talsano.surveys.entities.survey.theme.SurveyThemeSettings;
import com.talsano.surveys.infrastructure.image.ImageLoader;
import com.talsano.surveys.logic.SurveyLogic;
import com.talsano.surveys.presentation.csat.SurveyPointCsatDisplayer;
import com.talsano.surveys.presentation.csat.micro.MicroSurveyPointCsatFragment;
import com.talsano.surveys.presentation.date.SurveyPointDateDisplayer;
import com.talsano.surveys.presentation.date.micro.MicroSurveyPointDateFragment;
import com.talsano.surveys.presentation.multiple.SurveyPointMultipleDisplayer;
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleFragment;
import com.talsano.surveys.presentation.shape.SurveyPointShapeDisplayer;
import com.talsano.surveys.presentation.shape.micro.MicroSurveyPointShapeFragment;
import com.talsano.surveys.presentation.text.SurveyPointTextDisplayer;
import com.talsano.surveys.presentation.text.micro.MicroSurveyPointTextFragment;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Runs one survey in a SurveyActivity: which point shows, where an answer leads, the progress, the
 * style and the end of the survey.
 */
public class DisplayEngine {
    private final Survey survey;
    private final SurveyStore surveyStore;
    private final ImageLoader imageLoader;
    /** Told once when the survey ends, with whether its last point was answered. */
    private final Consumer<Boolean> onSurveyEnded;
    private final SurveyLogic surveyLogic = new SurveyLogic();
    private final SurveyAnswerFactory surveyAnswerFactory = new SurveyAnswerFactory();
    private final Map<Long, SurveyPointDisplayer> displayers = new HashMap<>();
    /** The points answered on the way to the current one, latest first, for going back. */
    private final ArrayDeque<Long> history = new ArrayDeque<>();
    /**
     * The point on screen, or the one to show once an activity attaches; the constructor takes the
     * first point, so a survey needs at least one point.
     */
    private SurveyQuestionSurveyPoint currentPoint;
    /**
     * Null while no activity is attached; showPoint then only records the point.
     */
    private FragmentActivity activity;
    /**
     * Set only when onAnswered runs past the last point or to an id outside the survey, so a close
     * before that reports false to onSurveyEnded.
     */
    private boolean isFinished;
    private boolean hasEnded;

    public DisplayEngine(Survey survey, SurveyStore surveyStore, ImageLoader imageLoader, Consumer<Boolean> onSurveyEnded) {
        this.survey = survey;
        this.surveyStore = surveyStore;
        this.imageLoader = imageLoader;
        this.onSurveyEnded = onSurveyEnded;
        currentPoint = survey.getPoints().get(0);
    }

    /** Shows the current point in the activity unless a restored fragment already shows it. */
    public void attach(FragmentActivity activity) {
        this.activity = activity;
        // After a configuration change the fragment manager restores the point fragment itself, so
        // a fragment is added only when the container is empty.
        if (activity.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            showPoint(currentPoint);
        }
    }

    public void detach(FragmentActivity activity) {
        // Only the attached activity can clear the reference, so a late detach from an old
        // activity leaves a newer attached one in place.
        if (this.activity == activity) this.activity = null;
    }

    public boolean isSurveyFullScreen() {
        return survey.isFullScreen();
    }

    public boolean shouldHideFooter() {
        return survey.getHideFooter();
    }

    public boolean shouldShowProgressBar() {
        return survey.getShowProgressBar();
    }

    public int getSurveyProgressInPercents(SurveyPoint surveyPoint) {
        List<SurveyQuestionSurveyPoint> points = survey.getPoints();
        // Position of the point before it is answered, rounded down by integer division: the third
        // of 4 points (index 2) gives 200 / 4 = 50, the last of 3 gives 200 / 3 = 66.
        return points.indexOf(surveyPoint) * 100 / points.size();
    }

    public SurveyLogic getSurveyLogic() {
        return surveyLogic;
    }

    public SurveyAnswerFactory getSurveyAnswerFactory() {
        return surveyAnswerFactory;
    }

    public SurveyStore getSurveyStore() {
        return surveyStore;
    }

    public SurveyThemeSettings getSurveyThemeSettings() {
        return survey.getThemeSettings();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public SurveyMessages getSurveyMessages() {
        return survey.getMessages();
    }

    public String getPoweredByUrl() {
        return survey.getPoweredByUrl();
    }

    public boolean canGoBack() {
        return !history.isEmpty();
    }

    public SurveyPointDisplayer getDisplayer(long pointId) {
        SurveyPointDisplayer displayer = displayers.get(pointId);
        if (displayer == null) {
            // Built on first request and reused, so a point shown again, or a recreated fragment,
            // talks to the same displayer.
            displayer = createDisplayer(findPoint(pointId));
            displayers.put(pointId, displayer);
        }
        return displayer;
    }

    /**
     * Goes on after an answer: to the point the logic names, else to the next one. After the last
     * point (or at an id that is not in the survey) the survey is done.
     */
    public void onAnswered(SurveyAnswerAction action) {
        SurveyQuestionSurveyPoint next;
        // An id from the logic rules wins over list order, so a rule can jump forward or back to
        // any point.
        if (action.getNextPointId() != null) {
            next = findPoint(action.getNextPointId());
        } else {
            // Without a rule, the point after the answered one in list order: answering the 3rd of
            // 3 gives index 2, and 3 is not less than 3, so next is null and the survey finishes.
            int index = survey.getPoints().indexOf(findPoint(action.getPointId()));
            next = index + 1 < survey.getPoints().size() ? survey.getPoints().get(index + 1) : null;
        }
        if (next == null) {
            // Set before closeSurvey runs, so onSurveyEnded receives true.
            isFinished = true;
            closeSurvey();
            return;
        }
        // The answered point, not the next one, goes on the stack, so goBack returns to the
        // question just answered; nothing is pushed when the survey finishes.
        history.push(action.getPointId());
        showPoint(next);
    }

    public void goBack() {
        // poll gives null on an empty stack, so at the first point nothing happens. The popped
        // point is shown without pushing, so repeated back steps retrace the path actually taken
        // in reverse.
        Long previousPointId = history.poll();
        if (previousPointId != null) showPoint(findPoint(previousPointId));
    }

    public void closeSurvey() {
        endSurvey();
        // Ending comes first, so the callback fires even with no activity attached; only finish is
        // skipped then.
        if (activity != null) activity.finish();
    }

    /** Ends the survey once, however it was left. */
    public void endSurvey() {
        if (hasEnded) return;
        hasEnded = true;
        onSurveyEnded.accept(isFinished);
    }

    private void showPoint(SurveyQuestionSurveyPoint point) {
        currentPoint = point;
        // Without an activity the point is still recorded, and attach shows it later.
        if (activity == null) return;
        Fragment fragment = createFragment(point.getSettings());
        Bundle arguments = new Bundle();
        // The fragment reads this id back in onViewCreated and passes it to getDisplayer.
        arguments.putLong(SurveyPointFragment.ARG_POINT_ID, point.getId());
        fragment.setArguments(arguments);
        // replace keeps a single point fragment in the container, and no back stack entry is
        // added, so stepping back between points goes through history.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    private SurveyQuestionSurveyPoint findPoint(long pointId) {
        for (SurveyQuestionSurveyPoint point : survey.getPoints()) {
            if (point.getId() == pointId) return point;
        }
        return null;
    }

    /**
     * createDisplayer and createFragment test the settings types in the same order, and any other
     * type falls back to CSAT; a new point type needs a branch in both so the fragment and its
     * displayer match.
     */
    private SurveyPointDisplayer createDisplayer(SurveyQuestionSurveyPoint point) {
        SurveyQuestionPointSettings settings = point.getSettings();
        if (settings instanceof SurveyPointDateSettings) return new SurveyPointDateDisplayer(point, this);
        if (settings instanceof SurveyPointTextSettings) return new SurveyPointTextDisplayer(point, this);
        if (settings instanceof SurveyPointMultipleSettings) return new SurveyPointMultipleDisplayer(point, this);
        if (settings instanceof SurveyPointShapeSettings) return new SurveyPointShapeDisplayer(point, this);
        return new SurveyPointCsatDisplayer(point, this);
    }

    private static Fragment createFragment(SurveyQuestionPointSettings settings) {
        if (settings instanceof SurveyPointDateSettings) return new MicroSurveyPointDateFragment();
        if (settings instanceof SurveyPointTextSettings) return new MicroSurveyPointTextFragment();
        if (settings instanceof SurveyPointMultipleSettings) return new MicroSurveyPointMultipleFragment();
        if (settings instanceof SurveyPointShapeSettings) return new MicroSurveyPointShapeFragment();
        return new MicroSurveyPointCsatFragment();
    }
}
