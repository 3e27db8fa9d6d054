/*
 * A base fragment for micro-style survey points. After its view is created, it colors the hosting
 * activity's status bar using the micro color scheme.
 */
package com.talsano.surveys.presentation.base.micro

import android.graphics.Color
import android.view.View
import android.view.WindowManager

import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes

import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.presentation.base.DisplayEngine
import com.talsano.surveys.presentation.base.SurveyPointFragment

internal abstract class MicroSurveyPointFragment(@LayoutRes layoutId: Int) : SurveyPointFragment<MicroColorScheme>(layoutId) {
    override fun onViewCreated(
        view: View,
        displayEngine: DisplayEngine,
        colorScheme: MicroColorScheme
    ) {
        // In full-screen mode the status bar takes the scheme's answer color; otherwise it is made
        // transparent.
        val statusBarBackgroundColor = if (displayEngine.isSurveyFullScreen) colorScheme.answer else Color.TRANSPARENT
        drawStatusBarColor(statusBarBackgroundColor)
    }

    private fun drawStatusBarColor(
        @ColorInt statusColor: Int
    ) {
        val window = requireActivity().window
        // The window needs this flag to draw the statusBarColor set on the next line. The change
        // applies to the whole activity window, not just this fragment.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusColor
    }
}
