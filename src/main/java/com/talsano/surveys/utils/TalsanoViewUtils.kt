/*
 * Window-insets helpers for survey views. Each helper installs a callback on a view that turns
 * system bar, display cutout or keyboard insets into margins or paddings, or that reports the end
 * of a keyboard show animation. A new listener replaces any earlier one on the same view. The
 * listeners return the insets unconsumed, so dispatch carries on to children. The keyboard bottom
 * margin is computed by a private listener class that subtracts the height of the bottom views
 * from the part of the keyboard above the system bars.
 */
package com.talsano.surveys.utils

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import com.talsano.surveys.R

object TalsanoViewUtils {
    val COMMENT_EXPAND_COLLAPSE_TRANSITION: Transition = ChangeBounds()

    /**
     * Walks up from the item view's parent and returns the first CardView ancestor. Failing that,
     * it returns the topmost ancestor, but only when that ancestor is a ViewGroup, and null
     * otherwise. A detached item view, whose parent is null, also gives null.
     */
    fun getMicroHolderAnimationRoot(holder: RecyclerView.ViewHolder): ViewGroup? {
        var parent = holder.itemView.parent
        while (parent != null) {
            if (parent is CardView) {
                return parent as ViewGroup
            }
            if (parent.parent == null) {
                return if (parent is ViewGroup) parent else null
            }
            parent = parent.parent
        }
        return null
    }

    fun applySafeCardMargins(
        cardView: CardView,
        isDialog: Boolean,
    ) {
        // The top margin is recomputed from the current insets on every dispatch and overwritten
        // rather than added to, so repeated dispatches do not accumulate. For example, a 24px
        // status bar with a 16px dialog space gives a top margin of 40. The left, right and bottom
        // margins are kept.
        ViewCompat.setOnApplyWindowInsetsListener(cardView) { view, insets ->
            val systemInsets =
                insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout() or
                        WindowInsetsCompat.Type.ime(),
                )

            // The cast fails if the card's layout params are not MarginLayoutParams.
            val marginBase = view.layoutParams as ViewGroup.MarginLayoutParams

            val dialogTopSpace =
                if (isDialog) {
                    view.resources.getDimensionPixelSize(R.dimen.talsano_micro_survey_dialog_top_space)
                } else {
                    0
                }

            marginBase.setMargins(
                /* left = */ marginBase.leftMargin,
                /* top = */ systemInsets.top + dialogTopSpace,
                /* right = */ marginBase.rightMargin,
                /* bottom = */ marginBase.bottomMargin,
            )

            view.layoutParams = marginBase
            return@setOnApplyWindowInsetsListener insets
        }
    }

    fun applySafeContentPaddings(rootView: View) {
        // In landscape the keyboard insets are included, so the bottom padding lifts content above
        // the keyboard. In portrait they are left out, because applyKeyboardMargin handles the
        // keyboard only in portrait. For example, a 48px navigation bar with no side insets and a
        // 16px extra gives padding of 16 left, 16 right and 48 bottom, with the top padding
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemInsets =
                if (ScreenUtils.isLandscapeOrientation(view.resources)) {
                    insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() or
                            WindowInsetsCompat.Type.displayCutout() or
                            WindowInsetsCompat.Type.ime(),
                    )
                } else {
                    insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() or
                            WindowInsetsCompat.Type.displayCutout(),
                    )
                }
            val extraHorizontalPaddings =
                view.resources.getDimensionPixelSize(R.dimen.talsano_horizontal_insets_extra_padding)

            view.setPadding(
                /* left = */ systemInsets.left + extraHorizontalPaddings,
                /* top = */ view.paddingTop,
                /* right = */ systemInsets.right + extraHorizontalPaddings,
                /* bottom = */ systemInsets.bottom,
            )

            return@setOnApplyWindowInsetsListener insets
        }
    }

    fun observeShowKeyboardAnimationEnd(
        rootView: View,
        onAnimationEnd: () -> Unit,
    ) {
        // DISPATCH_MODE_STOP keeps the animation callbacks from reaching children of rootView.
        // onEnd reads the root insets as they are after any insets animation. The callback
        // therefore fires when the keyboard ends up visible and stays silent after it hides.
        ViewCompat.setWindowInsetsAnimationCallback(
            rootView,
            // Invokes onAnimationEnd once an insets animation ends with the keyboard shown.
            object : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: List<WindowInsetsAnimationCompat>,
                ): WindowInsetsCompat = insets

                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    val isKeyboardVisible =
                        ViewCompat.getRootWindowInsets(rootView)?.isVisible(WindowInsetsCompat.Type.ime()) == true
                    if (isKeyboardVisible) {
                        onAnimationEnd()
                    }
                }
            },
        )
    }

    fun applyKeyboardMargin(
        contentWrapper: View,
        bottomViews: List<View>,
    ) {
        // Orientation is checked once, at call time, and not on each insets dispatch. In landscape
        // no listener is installed, and any existing one is left in place. Landscape keyboard
        // insets are only counted by applySafeContentPaddings.
        if (ScreenUtils.isLandscapeOrientation(contentWrapper.resources)) {
            return
        }

        ViewCompat.setOnApplyWindowInsetsListener(
            contentWrapper,
            BottomMarginKeyboardInsetsListener(contentWrapper, bottomViews),
        )
    }

    /**
     * Applies a bottom margin to [contentWrapper] while the keyboard is visible. The margin equals the
     * part of the keyboard above the system bars that is not already covered by the height of [bottomViews].
     *
     * @param contentWrapper The view that contains the content of the survey.
     * @param bottomViews The views placed at the bottom of the survey.
     */
    private class BottomMarginKeyboardInsetsListener(
        private val contentWrapper: View,
        private val bottomViews: List<View>,
    ) : OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(
            v: View,
            insets: WindowInsetsCompat,
        ): WindowInsetsCompat {
            val targetMargin = getTargetMargin(insets)

            val marginBase = contentWrapper.layoutParams as ViewGroup.MarginLayoutParams
            marginBase.setMargins(
                /* left = */ marginBase.leftMargin,
                /* top = */ marginBase.topMargin,
                /* right = */ marginBase.rightMargin,
                /* bottom = */ targetMargin,
            )
            contentWrapper.layoutParams = marginBase

            return insets
        }

        /**
         * For example, a keyboard bottom of 900 with a 48px navigation bar gives an overlap of
         * 852. Bottom views of 100 and 52 then leave a margin of 700. View heights are 0 before
         * layout, so the margin is larger until the bottom views have been measured.
         */
        private fun getTargetMargin(insets: WindowInsetsCompat): Int {
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val imeBottomHeight = imeInsets.bottom

            // A hidden keyboard resets the margin to 0, which clears any margin set earlier.
            if (imeBottomHeight == 0) {
                return 0
            }

            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val systemBarsBottomHeight = systemInsets.bottom

            val overlapWithNavBar = imeBottomHeight - systemBarsBottomHeight

            val buttonsHeight =
                bottomViews.fold(initial = 0) { accumulator, view ->
                    accumulator + view.height
                }

            if (buttonsHeight >= overlapWithNavBar) {
                // The bottom views already cover the keyboard overlap, so no margin is needed.
                return 0
            }

            return overlapWithNavBar - buttonsHeight
        }
    }
}
