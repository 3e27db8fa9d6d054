package com.talsano.surveys.entities.colors

/**
 * Opacity (0 to 1) at which the answer color is drawn on each kind of control.
 */
enum class MicroColorControlOpacity(val opacityValue: Float) {
    DatePickerOverlay(0.1f),
    ShapeSelected(1f),
    ShapeNotSelected(0.25f),
    AnswerBackground(0.08f),
}
