/*
 * An EditText themed with the answer color that reports text changes through a single watcher,
 * which is replaced on each bind.
 */
package com.talsano.surveys.presentation.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

class MicroTalsanoTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : EditText(context, attrs) {

    /**
     * The watcher from the last bindTextInput, or null before the first one. It is kept so it can
     * be removed.
     */
    private var textWatcher: TextWatcher? = null

    fun applyColorScheme(colorScheme: MicroColorScheme) {
        setTextColor(colorScheme.answer)
        backgroundTintList = ColorStateList.valueOf(colorScheme.answer)
    }

    /**
     * Shows [text] and reports every later edit. Binding again (a recycled row) replaces the
     * listener, so only the latest one is told.
     */
    fun bindTextInput(text: String, onTextChanged: (String) -> Unit) {
        // Removing first stops the old callback from seeing the setText below. Removing null on
        // the first bind does nothing.
        removeTextChangedListener(textWatcher)
        setText(text)
        // Attached after setText, so showing the bound text is not reported as an edit. A null
        // Editable is reported as an empty string.
        textWatcher = doAfterTextChanged { onTextChanged(it?.toString().orEmpty()) }
    }

    fun setInputHint(inputHint: String) {
        hint = inputHint
    }

    fun clearInputFocus() {
        clearFocus()
    }
}
