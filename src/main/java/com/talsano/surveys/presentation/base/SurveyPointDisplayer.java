/*
 * Shared base of the per-type displayers that DisplayEngine builds and caches for each point. A
 * point fragment reads its question header, progress header and submit configuration from here and
 * forwards every user action to it. A submission runs through the subclass's resolveAnswerAction
 * and then into DisplayEngine.onAnswered, which moves the survey on; back, close and link clicks
 * go to the engine in the same way.
 */
package com.talsano.surveys.presentation.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.talsano.surveys.R;
import com.talsano.surveys.answers.SurveyAnswerFactory;
import com.talsano.surveys.answers.SurveyStore;
import com.talsano.surveys.entities.survey.SurveyMessages;
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint;
import com.talsano.surveys.infrastructure.network.SurveyAnswer;
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData;
import com.talsano.surveys.presentation.widget.SubmitViewConfiguration;
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData;

import java.util.List;

/**
 * Base of the logic behind one point: it turns the view's answers into stored answers and the next
 * step (resolveAnswerAction), and passes clicks on to the DisplayEngine.
 */
public abstract class SurveyPointDisplayer {
    private final SurveyQuestionSurveyPoint surveyPoint;
    private final DisplayEngine displayEngine;

    public SurveyPointDisplayer(SurveyQuestionSurveyPoint surveyPoint, DisplayEngine displayEngine) {
        this.surveyPoint = surveyPoint;
        this.displayEngine = displayEngine;
    }

    /**
     * Called on each submission; the returned action's pointId is what onAnswered pushes on
     * history, and its nextPointId decides where the survey goes.
     */
    public abstract SurveyAnswerAction resolveAnswerAction(List<SurveyAnswer> answers);

    public SurveyQuestionSurveyPoint getSurveyPoint() {
        return surveyPoint;
    }

    protected DisplayEngine getDisplayEngine() {
        return displayEngine;
    }

    protected SurveyAnswerFactory getSurveyAnswerFactory() {
        return displayEngine.getSurveyAnswerFactory();
    }

    protected SurveyStore getSurveyStore() {
        return displayEngine.getSurveyStore();
    }

    public SurveyMessages getSurveyMessages() {
        return displayEngine.getSurveyMessages();
    }

    public QuestionHeaderBindingData getQuestionHeaderBindingData() {
        return new QuestionHeaderBindingData(surveyPoint.getTitle(), surveyPoint.getDescription());
    }

    public SurveyHeaderBindingData getSurveyHeaderBindingData() {
        // Progress is computed for this point each time the header is built, from its position in
        // the survey's list, not from the path taken.
        return new SurveyHeaderBindingData(
                displayEngine.getSurveyThemeSettings(), displayEngine.getImageLoader(),
                displayEngine.shouldShowProgressBar(), displayEngine.getSurveyProgressInPercents(surveyPoint));
    }

    public SubmitViewConfiguration getSubmitViewConfiguration(Context context) {
        String submitText = getSurveyMessages().getSubmitText();
        // A survey-level submit text overrides the library's default string; the back flag is true
        // once history holds an entry.
        return new SubmitViewConfiguration(
                submitText != null ? submitText : context.getString(R.string.talsano_submit), displayEngine.canGoBack());
    }

    public void onBackClick() {
        displayEngine.goBack();
    }

    public void onPoweredByClick(@Nullable Activity activity) {
        String url = displayEngine.getPoweredByUrl();
        // With no activity, for example once the fragment is detached, or no link set, the click
        // does nothing.
        if (activity == null || url == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w("SurveyPointDisplayer", "No app opens " + url, e);
        }
    }

    public void onQuestionSubmit(SurveyPointViewAnswer answer) {
        // The subclass builds the action, and the engine then shows the next point or ends the
        // survey.
        displayEngine.onAnswered(resolveAnswerAction(answer.getAnswers()));
    }

    /** A single choice (a shape or a CSAT option) answers the question as soon as it is chosen. */
    public void onSingleChoiceAnswerSelected(SurveyPointViewAnswer answer, boolean isSelected) {
        // A deselection is ignored, so only choosing an option moves the survey on.
        if (isSelected) onQuestionSubmit(answer);
    }
}
