package com.talsano.surveys.presentation.theming

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

object ColorHelper {
    /**
     * The color with its alpha replaced by [opacity] (0 to 1).
     */
    @ColorInt
    fun getArgbValue(@ColorInt color: Int, opacity: Float): Int =
        ColorUtils.setAlphaComponent(color, (opacity * 255).roundToInt())
}
