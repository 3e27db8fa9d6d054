package com.talsano.surveys.entities.survey.questions.question

/**
 * One option of a question. [addingComment] gives the option a comment field.
 */
data class QuestionPointAnswer(
    val id: Long,
    val possibleAnswer: String?,
    val addingComment: Boolean,
)
