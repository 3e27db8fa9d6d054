/*
 * Runs the given block once, immediately, with no condition checked first.
 */
package com.talsano.surveys.utils

import kotlin.Unit

object FeatureFlags {
    fun testWith(action: () -> Unit) {
        action()
    }
}
