/*
 * Builds the card from the view_micro_survey_card layout and lets subclasses put their point view
 * into the content slot through setContent. Subclasses call applyColorScheme, which they override
 * to theme their content too, then call bindCard on each bind and toggle submit through
 * setSubmitEnabled. The click handlers are plain setters, and each one replaces the previous
 * listener on its view.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.micro.adjustCardHeightToPresentationStyle
import com.talsano.surveys.utils.TalsanoViewUtils

/**
 * The card a point shows in: survey header and close button on top, the point's content, then the
 * back and submit buttons and the "powered by" footer. As a dialog the card sits at the bottom
 * and wraps its content; full screen it fills the screen.
 */
open class MicroSurveyCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val cardView: CardView
    private val surveyHeader: MicroSurveyHeader
    private val closeButton: ImageButton
    private val contentContainer: FrameLayout
    private val backButton: Button
    private val submitButton: Button
    private val poweredByView: TextView

    init {
        // Inflated before the lookups below; all seven views come from this layout.
        inflate(context, R.layout.view_micro_survey_card, this)
        cardView = findViewById(R.id.view_micro_survey_card)
        surveyHeader = findViewById(R.id.view_micro_survey_card_header)
        closeButton = findViewById(R.id.view_micro_survey_card_close)
        contentContainer = findViewById(R.id.view_micro_survey_card_content)
        backButton = findViewById(R.id.view_micro_survey_card_back)
        submitButton = findViewById(R.id.view_micro_survey_card_submit)
        poweredByView = findViewById(R.id.view_micro_survey_card_powered_by)
        TalsanoViewUtils.applySafeContentPaddings(this)
        // The explicit View type lets findViewById infer its type inside the list. The bottom bar
        // and the powered-by view are passed along with the content container.
        TalsanoViewUtils.applyKeyboardMargin(contentContainer, listOf<View>(findViewById(R.id.view_micro_survey_card_bottom), poweredByView))
    }

    fun setContent(view: View) {
        // Cleared first, so the slot holds only one view at a time.
        contentContainer.removeAllViews()
        contentContainer.addView(view)
    }

    open fun applyColorScheme(colorScheme: MicroColorScheme) {
        cardView.setCardBackgroundColor(colorScheme.background)
        closeButton.imageTintList = ColorStateList.valueOf(colorScheme.question)
        backButton.setTextColor(colorScheme.answer)
        // Submit is filled with the answer color and uses the background color for its text, the
        // reverse of the card.
        submitButton.backgroundTintList = ColorStateList.valueOf(colorScheme.answer)
        submitButton.setTextColor(colorScheme.background)
        poweredByView.setTextColor(colorScheme.question)
    }

    fun bindCard(
        surveyHeaderBindingData: SurveyHeaderBindingData,
        submitViewConfiguration: SubmitViewConfiguration,
        showFooter: Boolean,
        fullScreen: Boolean,
    ) {
        surveyHeader.bindData(surveyHeaderBindingData)
        submitButton.text = submitViewConfiguration.submitText
        backButton.isVisible = submitViewConfiguration.isBackVisible
        poweredByView.isVisible = showFooter
        // isDialog is the inverse of fullScreen. For example, fullScreen = false gives isDialog =
        // true for both the height and the margins.
        cardView.adjustCardHeightToPresentationStyle(isDialog = !fullScreen)
        TalsanoViewUtils.applySafeCardMargins(cardView, isDialog = !fullScreen)
    }

    fun setSubmitEnabled(isEnabled: Boolean) {
        submitButton.isEnabled = isEnabled
    }

    /**
     * Each setter wraps the callback in a new listener, replacing the one set before.
     */
    fun setOnCloseSurveyClick(onClick: () -> Unit) {
        closeButton.setOnClickListener { onClick() }
    }

    fun setOnSubmitClick(onClick: () -> Unit) {
        submitButton.setOnClickListener { onClick() }
    }

    fun setOnBackClick(onClick: () -> Unit) {
        backButton.setOnClickListener { onClick() }
    }

    fun setOnPoweredByClick(onClick: () -> Unit) {
        poweredByView.setOnClickListener { onClick() }
    }
}

/**
 * Whether a point's input can be submitted.
 */
data class ValidationState(val isSuccess: Boolean)
