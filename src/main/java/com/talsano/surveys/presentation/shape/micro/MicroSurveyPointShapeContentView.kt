/*
 * Lays out a rating question as a header above a RecyclerView of shapes, and keeps the chosen
 * shape across recreation. applyColorScheme has to run before bindData, because bindData passes
 * the lateinit colorScheme to the adapter it builds. bindData picks a horizontal or vertical
 * adapter from the answer count, restores the selection from a Bundle that currentUiState
 * produced, and forwards taps to onAnswerSelected. selectedAnswer is read from the current
 * adapter, so it is null before the first bindData.
 */
package com.talsano.surveys.presentation.shape.micro

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.entities.survey.questions.question.QuestionPointAnswer
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.rating.shape.SurveyPointShapeSettings
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.shape.micro.adapters.MicroShapeAdapter
import com.talsano.surveys.presentation.shape.micro.adapters.MicroShapeHorizontalAdapter
import com.talsano.surveys.presentation.shape.micro.adapters.MicroShapeVerticalAdapter
import com.talsano.surveys.presentation.widget.MicroQuestionHeader
import com.talsano.surveys.presentation.widget.QuestionHeaderBindingData

/**
 * The question and its rating shapes: side by side for up to MAX_HORIZONTAL_SHAPES, else one per
 * row with the scale's end labels.
 */
internal class MicroSurveyPointShapeContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    data class BindingData(
        val surveyPoint: SurveyQuestionSurveyPoint,
        val questionHeaderData: QuestionHeaderBindingData,
        val inputTextPlaceHolder: String,
        val screenWidth: Int,
    )

    private val questionHeaderView = MicroQuestionHeader(context)
    private val shapesView = RecyclerView(context)
    /**
     * Set only by applyColorScheme. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var colorScheme: MicroColorScheme
    private var adapter: MicroShapeAdapter? = null

    var onAnswerSelected: ((QuestionPointAnswer) -> Unit)? = null

    val selectedAnswer: QuestionPointAnswer?
        get() = adapter?.selectedAnswer

    /**
     * Holds the chosen answer's id under SELECTED_ANSWER_ID. When nothing is chosen the key is
     * absent, and bindData then restores no selection.
     */
    val currentUiState: Bundle
        get() = Bundle().apply { selectedAnswer?.let { putLong(SELECTED_ANSWER_ID, it.id) } }

    init {
        orientation = VERTICAL
        addView(questionHeaderView)
        addView(shapesView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        this.colorScheme = colorScheme
        questionHeaderView.applyColorScheme(colorScheme)
    }

    fun bindData(bindingData: BindingData, savedState: Bundle?) {
        questionHeaderView.bindData(bindingData.questionHeaderData)
        val answers = bindingData.surveyPoint.answers
        // The cast throws ClassCastException if the point carries settings of another kind.
        val settings = bindingData.surveyPoint.settings as SurveyPointShapeSettings
        // For example, 5 answers stay in one row, while 6 are stacked one per row. An empty list
        // counts as horizontal.
        val isHorizontal = answers.size <= MAX_HORIZONTAL_SHAPES
        // One more share of the width than there are shapes is left for the card's margins.
        val adapter = if (isHorizontal) {
            // Integer division: a screen 1080 px wide with 5 answers gives 1080 / 6 = 180 px per
            // shape, and 1000 px gives 166.
            MicroShapeHorizontalAdapter(answers, colorScheme, settings.shape, bindingData.screenWidth / (answers.size + 1))
        } else {
            MicroShapeVerticalAdapter(answers, colorScheme, settings)
        }
        // A missing key gives null instead of getLong's default of 0, so an answer whose id is 0
        // is not chosen by accident. A saved id that matches none of the answers also leaves
        // nothing selected.
        val savedAnswerId = savedState?.takeIf { it.containsKey(SELECTED_ANSWER_ID) }?.getLong(SELECTED_ANSWER_ID)
        adapter.selectedAnswer = answers.firstOrNull { it.id == savedAnswerId }
        adapter.listener = object : MicroShapeAdapter.Listener {
            override fun onShapeItemClick(item: QuestionPointAnswer) {
                onAnswerSelected?.invoke(item)
            }
        }
        // The orientation matches the adapter chosen above.
        shapesView.layoutManager = LinearLayoutManager(context, if (isHorizontal) HORIZONTAL else VERTICAL, false)
        shapesView.adapter = adapter
        // Kept so that selectedAnswer and currentUiState read the new adapter. A rebind replaces
        // the old adapter and its selection.
        this.adapter = adapter
    }

    private companion object {
        const val MAX_HORIZONTAL_SHAPES = 5
        const val SELECTED_ANSWER_ID = "SELECTED_ANSWER_ID"
    }
}
