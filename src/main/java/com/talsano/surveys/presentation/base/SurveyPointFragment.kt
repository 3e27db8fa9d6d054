package com.talsano.surveys.presentation.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.talsano.surveys.SurveyActivity

/**
 * A fragment that shows one point; the point's id comes in the arguments ([ARG_POINT_ID]). C is
 * the color scheme of the fragment's theme.
 */
abstract class SurveyPointFragment<C>(@LayoutRes layoutId: Int) : Fragment(layoutId) {

    lateinit var pointDisplayer: SurveyPointDisplayer
        private set

    abstract fun onViewCreated(view: View, displayEngine: DisplayEngine, colorScheme: C)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val displayEngine = (requireActivity() as SurveyActivity).displayEngine
        pointDisplayer = displayEngine.getDisplayer(requireArguments().getLong(ARG_POINT_ID))
        @Suppress("UNCHECKED_CAST")
        onViewCreated(view, displayEngine, displayEngine.surveyThemeSettings.colorScheme as C)
    }

    companion object {
        const val ARG_POINT_ID = "ARG_POINT_ID"
    }
}
