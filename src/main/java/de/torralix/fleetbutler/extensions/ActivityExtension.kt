/*
 * Extension helpers for activities. Two of them install the layout's toolbar as the support action
 * bar, with or without an up button. Others build a progress HUD, tell whether an activity can
 * still be used, push a toolbar below a display cutout, pick the transition-override call by SDK
 * level, and tell whether an intent names a class inside the app's own package. The functions are
 * independent and share no state.
 */
package de.torralix.fleetbutler.extensions

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updateLayoutParams

import com.kaopiz.kprogresshud.KProgressHUD

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper

fun AppCompatActivity.setupToolbarWithHome() {
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

fun AppCompatActivity.setupToolbarWithoutHome() {
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar?.setDisplayHomeAsUpEnabled(false)
}

/**
 * Unlike the two functions above, this installs no toolbar; it only changes an action bar the
 * activity already has, and does nothing when there is none.
 */
fun AppCompatActivity.setupDefaultToolbarWithHome() {
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}

/**
 * The HUD wraps a plain ProgressBar with no dimming behind it.
 */
fun AppCompatActivity.setupGlobalProgressView(): KProgressHUD {
    val progressBar = ProgressBar(this)
    return KProgressHUD.create(this)
        .setCustomView(progressBar)
        .setDimAmount(0f)
}

/**
 * A null activity counts as no longer valid, so callers can pass a possibly absent reference.
 */
fun Activity?.isNoMoreValid(): Boolean {
    return this == null || isFinishing || isDestroyed
}

fun adjustToolbarMarginForNotch(window: Window, toolbarLayout: View): Int? {
    // rootWindowInsets is null before the decor view is attached, and displayCutout is null
    // without a cutout; either case returns null and leaves the margins alone.
    val displayCutout = window.decorView.rootWindowInsets?.displayCutout
    return if (displayCutout != null) {
        val safeInsetTop = displayCutout.safeInsetTop + PrintHelper.dpToPx(8)
        toolbarLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // Replaces all four margins, so left, right and bottom margins from the layout become
            // 0.
            setMargins(0, safeInsetTop, 0, 0)
        }
        safeInsetTop
    } else {
        null
    }
}

fun Activity?.overridePendingTransitionOpen(enterAnim: Int, exitAnim: Int) {
    // From API 34 the per-activity override is used, and older releases use the deprecated call; a
    // null receiver does nothing on either path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        this?.overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, enterAnim, exitAnim)
    } else {
        @Suppress("DEPRECATION")
        this?.overridePendingTransition(enterAnim, exitAnim)
    }
}

fun Intent?.isInternalToApp(): Boolean {
    // A null intent, or an implicit intent with no component, gives false.
    return this?.component?.className?.startsWith("de.torralix.fleetbutler") ?: false
}
