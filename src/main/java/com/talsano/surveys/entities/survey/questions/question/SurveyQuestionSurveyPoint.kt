package com.talsano.surveys.entities.survey.questions.question

import com.talsano.surveys.entities.survey.questions.SurveyPoint

/**
 * A question. Its kind (date, text, multiple choice, shape or CSAT rating) is the type of its
 * [settings]; [answers] are the options of the choice and rating kinds.
 */
class SurveyQuestionSurveyPoint(
    id: Long,
    val title: String,
    val description: String?,
    val isMandatory: Boolean,
    val answers: List<QuestionPointAnswer>,
    val settings: SurveyQuestionPointSettings,
) : SurveyPoint(id)
