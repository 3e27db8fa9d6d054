package com.talsano.surveys.entities.survey

import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.theme.SurveyThemeSettings

/**
 * A survey as the service sends it. It is shown when one of its event triggers matches an invoked
 * event, or when a screen in [screenTriggers] is entered.
 */
data class Survey(
    val id: Long,
    val points: List<SurveyQuestionSurveyPoint>,
    val eventTriggers: List<EventTrigger>,
    val screenTriggers: List<String>,
    val isFullScreen: Boolean,
    val showProgressBar: Boolean,
    val hideFooter: Boolean,
    val poweredByUrl: String?,
    val themeSettings: SurveyThemeSettings,
    val messages: SurveyMessages,
)
