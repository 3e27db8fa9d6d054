/*
 * Builds the SurveyPointAnswer for each kind of answer, tagged with the type string sent to the
 * service. Text and date answers carry their value in content with empty option lists, while range
 * and multiple-choice answers carry option ids and texts with a null content.
 */
package com.talsano.surveys.answers

class SurveyAnswerFactory {
    /**
     * listOfNotNull turns a missing id or text into an empty list rather than a list holding null.
     */
    fun createRangeAnswer(pointId: Long, answerId: Long?, answer: String?) =
        SurveyPointAnswer(pointId, TYPE_RANGE, null, listOfNotNull(answerId), listOfNotNull(answer))

    fun createDateAnswer(pointId: Long, date: String) =
        SurveyPointAnswer(pointId, TYPE_DATE, date, emptyList(), emptyList())

    fun createMultipleChoiceAnswer(pointId: Long, answerIds: List<Long>, answers: List<String>) =
        SurveyPointAnswer(pointId, TYPE_MULTIPLE, null, answerIds, answers)

    fun createTextAnswer(pointId: Long, text: String) =
        SurveyPointAnswer(pointId, TYPE_TEXT, text, emptyList(), emptyList())

    companion object {
        const val TYPE_RANGE = "range"
        const val TYPE_DATE = "date"
        const val TYPE_MULTIPLE = "multiple"
        const val TYPE_TEXT = "text"
    }
}
