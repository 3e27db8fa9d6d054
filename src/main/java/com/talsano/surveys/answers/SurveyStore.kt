package com.talsano.surveys.answers

/**
 * The answers given in the survey that is showing, one per point in the order they were given.
 */
class SurveyStore {
    private val answersByPointId = LinkedHashMap<Long, SurveyPointAnswer>()

    val answers: List<SurveyPointAnswer>
        get() = answersByPointId.values.toList()

    /**
     * Answering a point again (after going back) replaces its earlier answer.
     */
    fun saveAnswer(answer: SurveyPointAnswer) {
        answersByPointId[answer.pointId] = answer
    }
}
