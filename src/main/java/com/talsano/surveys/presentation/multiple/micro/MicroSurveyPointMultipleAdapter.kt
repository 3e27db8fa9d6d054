/*
 * Shows a fixed list of answer items as micro-style multiple-choice rows and passes each row's
 * events on to callbacks the caller sets. The adapter keeps a reference to the RecyclerView it is
 * attached to and clears it on detach. While attached, an answer click may start a bounds
 * transition on the row's animation root before the caller is notified. Once detached, clicks skip
 * the animation but still reach the callbacks.
 */
package com.talsano.surveys.presentation.multiple.micro

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.talsano.surveys.R
import com.talsano.surveys.entities.survey.theme.MicroColorScheme
import com.talsano.surveys.utils.AccessibilityUtils
import com.talsano.surveys.utils.TalsanoViewUtils

class MicroSurveyPointMultipleAdapter(
    private val items: List<MicroSurveyPointMultipleAnswerItem>,
    private val colorScheme: MicroColorScheme
) : RecyclerView.Adapter<MicroSurveyPointMultipleViewHolder>() {

    /**
     * Only non-null between attach and detach; when null, setupExpandCollapseAnimation returns
     * without changing the item animator.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * All three callbacks are optional; if unset, the wrappers built in onBindViewHolder do
     * nothing.
     */
    var onAnswerItemClick: ((MicroSurveyPointMultipleAnswerItem) -> Unit)? = null
    var onCommentFieldFocus: ((MicroSurveyPointMultipleAnswerItem) -> Unit)? = null
    var onCommentChanged: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MicroSurveyPointMultipleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_micro_multiple,
            parent,
            false
        )
        return MicroSurveyPointMultipleViewHolder(view, colorScheme)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MicroSurveyPointMultipleViewHolder, position: Int) {
        val item = items[position]
        // The click wrapper sets up the transition before calling the caller, so changes the
        // caller makes next fall inside the delayed transition.
        holder.bind(
            item = item,
            onAnswerItemClick = {
                setupExpandCollapseAnimation(holder, item)
                onAnswerItemClick?.invoke(item)
            },
            onCommentChanged = {
                onCommentChanged?.invoke()
            },
            onCommentFieldFocus = {
                onCommentFieldFocus?.invoke(item)
            },
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    private fun setupExpandCollapseAnimation(
        holder: MicroSurveyPointMultipleViewHolder,
        item: MicroSurveyPointMultipleAnswerItem
    ) {
        val recyclerView = recyclerView ?: return
        // If the holder has no animation root, the method also returns early and leaves the
        // previous item animator in place.
        val animationViewGroup = TalsanoViewUtils.getMicroHolderAnimationRoot(holder) ?: return

        // Animation runs only for items with a comment field while TalkBack is off; otherwise a
        // null item animator turns off row animations entirely.
        if (item.isCommentAvailable() && !AccessibilityUtils.isTalkbackEnabled(recyclerView.context)) {
            recyclerView.itemAnimator = DefaultItemAnimator()
            val transition = ChangeBounds()
            // The RecyclerView's children are kept out of ChangeBounds, leaving row movement to
            // the item animator set above.
            transition.excludeChildren(recyclerView, true)
            TransitionManager.beginDelayedTransition(animationViewGroup, transition)
        } else {
            recyclerView.itemAnimator = null
        }
    }
}
