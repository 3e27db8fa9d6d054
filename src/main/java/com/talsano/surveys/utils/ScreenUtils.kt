/*
 * Reads screen facts from the platform: the orientation from the current configuration, and the
 * width in pixels from the default display's metrics.
 */
package com.talsano.surveys.utils

import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.WindowManager

internal object ScreenUtils {
    fun isLandscapeOrientation(resources: Resources): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun getScreenWidth(windowManager: WindowManager): Int {
        val metrics = DisplayMetrics()
        // defaultDisplay and getMetrics are deprecated; the annotation silences that warning.
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }
}
