package com.talsano.surveys.presentation.multiple.micro

import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer

/**
 * One option of a multiple-choice question, with whether it is chosen and its comment.
 */
class MicroSurveyPointMultipleAnswerItem(
    val answer: QuestionPointAnswer,
    var isSelected: Boolean,
    var comment: String,
) {
    /**
     * Options that take a comment show a comment field while they are chosen.
     */
    fun isCommentAvailable(): Boolean = answer.addingComment
}
