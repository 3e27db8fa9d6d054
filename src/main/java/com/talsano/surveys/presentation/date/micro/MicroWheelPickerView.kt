package com.talsano.surveys.presentation.date.micro

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.NumberPicker
import com.talsano.surveys.entities.survey.theme.MicroColorScheme

/**
 * A wheel of text values (days, months or years).
 */
class MicroWheelPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : NumberPicker(context, attrs) {

    private var values: List<String> = emptyList()

    init {
        // The values are only scrolled, not typed.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    fun setupView(colorScheme: MicroColorScheme) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(colorScheme.answer)
        }
    }

    fun setWheelData(data: List<String>) {
        values = data
        // The old labels are dropped first, since NumberPicker checks them against the new range.
        displayedValues = null
        minValue = 0
        maxValue = data.size - 1
        displayedValues = data.toTypedArray()
    }

    fun setNewValue(newValue: String) {
        value = values.indexOf(newValue).coerceAtLeast(0)
    }

    fun setOnValueChanged(onValueChanged: (String) -> Unit) {
        setOnValueChangedListener { _, _, newIndex -> onValueChanged(values[newIndex]) }
    }
}
