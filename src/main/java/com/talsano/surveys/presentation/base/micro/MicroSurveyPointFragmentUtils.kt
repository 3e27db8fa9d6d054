/*
 * Extension helpers for micro survey point screens. One fills the survey header with theme, image
 * loader and progress data from the display engine; the other sizes a card to match the
 * presentation style.
 */
package com.talsano.surveys.presentation.base.micro

import android.view.ViewGroup

import androidx.cardview.widget.CardView

import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.widget.MicroSurveyHeader
import com.talsano.surveys.presentation.widget.SurveyHeaderBindingData

internal fun MicroSurveyHeader.setup(displayEngine: DisplayEngine, surveyPoint: SurveyPoint) {
    bindData(SurveyHeaderBindingData(
        displayEngine.surveyThemeSettings, displayEngine.imageLoader,
        displayEngine.shouldShowProgressBar(), displayEngine.getSurveyProgressInPercents(surveyPoint)
    ))
}

internal fun CardView.adjustCardHeightToPresentationStyle(isDialog: Boolean) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    // Dialogs wrap the content height, and other styles fill the parent. The cast requires the
    // card's parent to give it margin-capable layout params.
    params.height = if (isDialog) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
    layoutParams = params
}
