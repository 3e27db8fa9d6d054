/*
 * Filters rapid repeat taps: a subclass's doClick runs only if 500 ms of uptime have passed since
 * the last click it let through.
 */
package com.talsano.surveys.presentation.base

import android.os.SystemClock
import android.view.View

/**
 * Drops a click that follows the previous one within MIN_CLICK_INTERVAL_MS.
 */
abstract class DebouncingOnClickListener : View.OnClickListener {
    /**
     * Starting one interval in the past lets the very first click through, because uptime is never
     * negative.
     */
    private var lastClickTime = -MIN_CLICK_INTERVAL_MS

    abstract fun doClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.uptimeMillis()
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) return
        lastClickTime = now
        doClick(v)
    }

    private companion object {
        const val MIN_CLICK_INTERVAL_MS = 500L
    }
}
