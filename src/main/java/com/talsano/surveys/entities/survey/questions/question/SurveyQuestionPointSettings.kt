package com.talsano.surveys.entities.survey.questions.question

/**
 * Settings of one kind of question; every kind may branch through [logic] (null: no rules).
 */
abstract class SurveyQuestionPointSettings {
    abstract val logic: List<SurveyPointLogic>?
}
