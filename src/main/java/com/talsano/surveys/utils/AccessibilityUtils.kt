/*
 * Reports a screen reader as active only when accessibility is enabled and touch exploration is
 * on; both must hold.
 */
package com.talsano.surveys.utils

import android.content.Context
import android.view.accessibility.AccessibilityManager

internal object AccessibilityUtils {
    fun isTalkbackEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }
}
