/*
 * Multiple-choice screen. It builds one item per answer option, restoring chosen options and
 * comments from SurveyViewModel, and lists them below the question header in a single
 * RecyclerView. A tap flips an item's selection and re-checks whether submit is allowed. Submit
 * sends the chosen options, with their comments where allowed, through the displayer. onStop
 * writes the selection and every comment back to the view model under this point's id, so they
 * reappear when the user returns to the point.
 */
package com.talsano.surveys.presentation.multiple.micro

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talsano.surveys.R
import com.talsano.surveys.SurveyActivity
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.infrastructure.network.SurveyAnswer
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointViewAnswer
import com.talsano.surveys.presentation.base.SurveyViewModel
import com.talsano.surveys.presentation.base.micro.MicroQuestionHeaderAdapter
import com.talsano.surveys.presentation.base.micro.MicroSurveyPointFragment
import com.talsano.surveys.presentation.widget.MicroSurveyCardView

internal class MicroSurveyPointMultipleFragment :
    MicroSurveyPointFragment(R.layout.fragment_micro_survey_point_multiple) {

    /**
     * The same objects the adapter shows, so the toggles made in the click handler are what
     * isValid, onSubmitClick and onStop read.
     */
    private lateinit var items: List<MicroSurveyPointMultipleAnswerItem>

    private val surveyPoint
        get() = pointDisplayer.surveyPoint

    /**
     * Looked up on each use; requireView throws outside the view's lifetime.
     */
    private val pointView: MicroSurveyCardView
        get() = requireView().findViewById(R.id.fragment_micro_survey_point_multiple_view)

    private val surveyViewModel: SurveyViewModel
        get() = (requireActivity() as SurveyActivity).surveyViewModel

    override fun onViewCreated(view: View, displayEngine: DisplayEngine, colorScheme: MicroColorScheme) {
        super.onViewCreated(view, displayEngine, colorScheme)

        val savedState = surveyViewModel.restorePointState(surveyPoint.id)
        // With no saved state, no option is chosen and every comment starts empty.
        val selectedIds = savedState?.getLongArray(SELECTED_ANSWER_IDS) ?: LongArray(0)
        items = surveyPoint.answers.map {
            MicroSurveyPointMultipleAnswerItem(it, it.id in selectedIds, savedState?.getString(COMMENT_PREFIX + it.id).orEmpty())
        }

        val answersAdapter = MicroSurveyPointMultipleAdapter(items, colorScheme)
        val answersView = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ConcatAdapter(MicroQuestionHeaderAdapter(pointDisplayer.questionHeaderBindingData, colorScheme), answersAdapter)
        }
        // Only the tapped row is redrawn, then submit is re-evaluated: deselecting the last chosen
        // option of a mandatory question disables it.
        answersAdapter.onAnswerItemClick = { item ->
            item.isSelected = !item.isSelected
            answersAdapter.notifyItemChanged(items.indexOf(item))
            pointView.setSubmitEnabled(isValid())
        }
        answersAdapter.onCommentFieldFocus = { item ->
            answersView.smoothScrollToPosition(MicroQuestionHeaderAdapter.ITEM_COUNT + items.indexOf(item))
        }

        pointView.apply {
            applyColorScheme(colorScheme)
            setContent(answersView)
            bindCard(
                pointDisplayer.surveyHeaderBindingData,
                pointDisplayer.getSubmitViewConfiguration(requireContext()),
                showFooter = !displayEngine.shouldHideFooter(),
                fullScreen = displayEngine.isSurveyFullScreen,
            )
            setSubmitEnabled(isValid())
            setOnCloseSurveyClick(displayEngine::closeSurvey)
            setOnSubmitClick(this@MicroSurveyPointMultipleFragment::onSubmitClick)
            setOnBackClick(pointDisplayer::onBackClick)
            setOnPoweredByClick { pointDisplayer.onPoweredByClick(activity) }
        }
    }

    /**
     * A mandatory question needs at least one chosen option.
     */
    private fun isValid() = !surveyPoint.isMandatory || items.any { it.isSelected }

    private fun onSubmitClick() {
        // Guards the submit path itself, not only the button state.
        if (!isValid()) {
            return
        }
        // Chosen options keep list order; a comment is sent only for an option that takes one and
        // only when not blank, otherwise null.
        val answers = items.filter { it.isSelected }.map {
            SurveyAnswer(
                answer = it.answer.possibleAnswer,
                comment = it.comment.takeIf { comment -> it.isCommentAvailable() && comment.isNotBlank() },
                questionAnswerId = it.answer.id,
            )
        }
        pointDisplayer.onQuestionSubmit(SurveyPointViewAnswer(answers, null))
    }

    override fun onStop() {
        super.onStop()
        // Saved on every stop, including when moving on to another point, so going back shows the
        // earlier choices; comments of unchosen options are kept as well.
        surveyViewModel.savePointState(surveyPoint.id, Bundle().apply {
            putLongArray(SELECTED_ANSWER_IDS, items.filter { it.isSelected }.map { it.answer.id }.toLongArray())
            items.forEach { putString(COMMENT_PREFIX + it.answer.id, it.comment) }
        })
    }

    private companion object {
        const val SELECTED_ANSWER_IDS = "SELECTED_ANSWER_IDS"
        const val COMMENT_PREFIX = "COMMENT_"
    }
}
