package com.talsano.surveys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.SurveyViewModel;

/**
 * Shows one survey, one fragment per point. Talsano hands the survey's DisplayEngine over in
 * start(); the engine outlives a re-creation of the activity (e.g. on rotation).
 */
public class SurveyActivity extends FragmentActivity {
    private static DisplayEngine showingEngine;

    private DisplayEngine displayEngine;
    private SurveyViewModel surveyViewModel;

    static void start(Context context, DisplayEngine engine) {
        showingEngine = engine;
        context.startActivity(new Intent(context, SurveyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        displayEngine = showingEngine;
        // Without an engine (the process was restarted) there is no survey, and no point fragment
        // is restored.
        super.onCreate(displayEngine == null ? null : savedInstanceState);
        if (displayEngine == null) {
            finish();
            return;
        }
        surveyViewModel = new ViewModelProvider(this).get(SurveyViewModel.class);
        displayEngine.attach(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (displayEngine == null) return;
        displayEngine.detach(this);
        // However the survey was left (close button, back key, last answer), it ends once.
        if (isFinishing()) {
            if (showingEngine == displayEngine) showingEngine = null;
            displayEngine.endSurvey();
        }
    }

    public DisplayEngine getDisplayEngine() {
        return displayEngine;
    }

    public SurveyViewModel getSurveyViewModel() {
        return surveyViewModel;
    }
}
