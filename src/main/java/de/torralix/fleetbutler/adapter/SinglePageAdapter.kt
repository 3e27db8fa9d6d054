package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the adapters whose whole list comes at once, as one page. Subclasses create and bind the
 * entry rows; a loading row is shown only while [reload] asked for it and no entries were set
 * since.
 */
abstract class SinglePageAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    fun interface OnItemClickListener<T> {
        fun onItemClick(view: View, item: T)
    }

    @JvmField
    protected var mEntries: MutableList<T> = ArrayList()

    @JvmField
    protected var mOnItemClickListener: OnItemClickListener<T>? = null

    private var mShowLoadingRow = false

    protected abstract fun onCreateEntryViewHolder(parent: ViewGroup): VH

    protected abstract fun onCreateLoadingViewHolder(parent: ViewGroup): VH?

    protected abstract fun onBindEntryViewHolder(holder: VH, position: Int)

    /**
     * Replaces the entries; a null list empties the adapter.
     */
    fun setEntries(entries: List<T>?) {
        mEntries = ArrayList(entries ?: emptyList())
        mShowLoadingRow = false
        notifyDataSetChanged()
    }

    /**
     * Shows the entries again, with a loading row after them when showLoading is true.
     */
    open fun reload(context: Context?, showLoading: Boolean) {
        mShowLoadingRow = showLoading
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener<T>?) {
        mOnItemClickListener = listener
    }

    /**
     * Gives the recycler view its layout manager. All entries are there from the start, so there
     * is nothing to load on scrolling.
     */
    fun applyScrollListener(recyclerView: RecyclerView, lm: LinearLayoutManager) {
        recyclerView.layoutManager = lm
    }

    /**
     * Shows emptyView instead of the recycler view whenever the adapter has no rows, now and after
     * every change.
     */
    fun applyEmptyState(recyclerView: RecyclerView, emptyView: View?) {
        val update = {
            val isEmpty = itemCount == 0
            recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
            emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = update()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = update()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = update()
        })
        update()
    }

    override fun getItemCount(): Int = mEntries.size + if (mShowLoadingRow) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position < mEntries.size) VIEW_TYPE_ENTRY else VIEW_TYPE_LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (viewType == VIEW_TYPE_LOADING) {
            onCreateLoadingViewHolder(parent)?.let { return it }
        }
        return onCreateEntryViewHolder(parent)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (position < mEntries.size) {
            onBindEntryViewHolder(holder, position)
        }
    }

    companion object {
        const val VIEW_TYPE_ENTRY = 0
        const val VIEW_TYPE_LOADING = 1
    }
}
