package com.talsano.surveys.entities.survey.questions

/**
 * One step of a survey. Branching logic names the step to go to by its [id].
 */
abstract class SurveyPoint(val id: Long)
