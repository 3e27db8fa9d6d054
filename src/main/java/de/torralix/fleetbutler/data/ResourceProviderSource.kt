package de.torralix.fleetbutler.data

import android.graphics.drawable.Drawable

/**
 * Localized resources for code that has no context of its own, such as view models.
 */
interface ResourceProviderSource {
    fun getString(stringResId: Int): String

    fun getString(stringResId: Int, vararg formatArgs: Any): String

    fun getDrawable(drawableResId: Int): Drawable?

    fun getColor(colorResId: Int): Int
}
