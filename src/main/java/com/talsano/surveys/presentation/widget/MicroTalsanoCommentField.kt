/*
 * Composes a label and a MicroTalsanoTextInput and forwards each call to one of them. The input
 * fills the width below the label.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.utils.extensions.setTextOrHide

/**
 * A text input with a label above it, for a comment on an answer.
 */
class MicroTalsanoCommentField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val labelView = TextView(context)
    private val inputView = MicroTalsanoTextInput(context)

    init {
        orientation = VERTICAL
        addView(labelView)
        addView(inputView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        labelView.setTextColor(colorScheme.question)
        inputView.applyColorScheme(colorScheme)
    }

    fun setLabel(label: String) {
        labelView.setTextOrHide(label)
    }

    fun setInputHint(inputHint: String) {
        inputView.setInputHint(inputHint)
    }

    /**
     * Passes through to the input, which removes its previous watcher before showing the text, so
     * a rebound field reports only to the latest callback.
     */
    fun bindTextInput(text: String, onTextChanged: (String) -> Unit) {
        inputView.bindTextInput(text, onTextChanged)
    }

    fun setOnInputFocused(onFocused: () -> Unit) {
        // Fires only when focus arrives, not when it leaves. A later call replaces the listener.
        inputView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocused() }
    }
}
