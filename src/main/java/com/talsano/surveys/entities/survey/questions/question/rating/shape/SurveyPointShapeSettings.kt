package com.talsano.surveys.entities.survey.questions.question.rating.shape

import com.talsano.surveys.entities.survey.questions.question.SurveyPointLogic
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings

/**
 * [shape] is "hearts", "thumbs" or "stars"; [leftText] and [rightText] label the ends of the scale.
 */
data class SurveyPointShapeSettings(
    override val logic: List<SurveyPointLogic>?,
    val shape: String?,
    val leftText: String?,
    val rightText: String?,
) : SurveyQuestionPointSettings()
