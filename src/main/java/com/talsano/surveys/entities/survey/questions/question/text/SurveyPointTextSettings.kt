/*
 * Free-text question settings; apart from the branching rules, nothing is configured for this kind
 * of question.
 */
package com.talsano.surveys.entities.survey.questions.question.text

import com.talsano.surveys.entities.survey.questions.question.SurveyPointLogic
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings

data class SurveyPointTextSettings(
    override val logic: List<SurveyPointLogic>?,
) : SurveyQuestionPointSettings()
