/*
 * Date question settings: branching rules, plus whether to add a comment field and its label,
 * which is null when the service sends none.
 */
package com.talsano.surveys.entities.survey.questions.question.date

import com.talsano.surveys.entities.survey.questions.question.SurveyPointLogic
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings

data class SurveyPointDateSettings(
    override val logic: List<SurveyPointLogic>?,
    val addComment: Boolean,
    val commentLabel: String?,
) : SurveyQuestionPointSettings()
