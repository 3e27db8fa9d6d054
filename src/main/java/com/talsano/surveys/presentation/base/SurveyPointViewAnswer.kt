/*
 * Holds the answers given for one survey point together with an optional disclaimer flag. Equality
 * is value-based, so two instances with equal answer lists and flags compare equal. Both
 * constructors make sure the answers list has at least one element.
 */
package com.talsano.surveys.presentation.base

import com.talsano.surveys.infrastructure.network.SurveyAnswer

class SurveyPointViewAnswer {
    val answers: List<SurveyAnswer>
    val disclaimerAccepted: Boolean?

    constructor(answer: SurveyAnswer, disclaimerAccepted: Boolean?) {
        answers = listOf(answer)
        this.disclaimerAccepted = disclaimerAccepted
    }

    constructor(answers: List<SurveyAnswer>, disclaimerAccepted: Boolean?) {
        // An empty list becomes a one-item list holding a default SurveyAnswer, so answers is
        // never empty; for example, passing emptyList() yields a list of size 1.
        this.answers = if (answers.isEmpty()) listOf(SurveyAnswer()) else answers
        this.disclaimerAccepted = disclaimerAccepted
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SurveyPointViewAnswer
        if (answers != other.answers) return false
        if (disclaimerAccepted != other.disclaimerAccepted) return false
        return true
    }

    override fun hashCode(): Int {
        var result = answers.hashCode()
        result = 31 * result + (disclaimerAccepted?.hashCode() ?: 0)
        return result
    }
}
