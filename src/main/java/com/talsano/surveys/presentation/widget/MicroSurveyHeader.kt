/*
 * Stacks the survey logo over a horizontal progress bar, and fills both from
 * SurveyHeaderBindingData on each bind.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.talsano.surveys.entities.survey.theme.SurveyThemeSettings
import com.talsano.surveys.infrastructure.image.ImageLoader

/**
 * The top of the survey card: the survey's logo and how far the survey has got.
 */
class MicroSurveyHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * adjustViewBounds keeps the logo's aspect ratio when it is scaled.
     */
    private val logoView = ImageView(context).apply { adjustViewBounds = true }
    /**
     * The horizontal style attribute makes it draw a bar instead of the default spinner. The
     * default maximum of 100 matches progress given in percent.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        orientation = VERTICAL
        addView(logoView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindData(data: SurveyHeaderBindingData) {
        data.imageLoader.load(data.theme.logoUrl, logoView)
        progressBar.isVisible = data.showProgress
        // Set even while the bar is hidden. For example, 40 fills 40 of 100.
        progressBar.progress = data.progress
        // The tint comes from the theme in the binding data, not from a separate applyColorScheme
        // call.
        progressBar.progressTintList = ColorStateList.valueOf(data.theme.colorScheme.answer)
    }
}

/**
 * [progress] is in percent.
 */
data class SurveyHeaderBindingData(
    val theme: SurveyThemeSettings,
    val imageLoader: ImageLoader,
    val showProgress: Boolean,
    val progress: Int,
)
