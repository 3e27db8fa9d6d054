/*
 * Turns a fixed list of FAQ items into RecyclerView rows, each inflated from the shared
 * title/subtitle layout and bound to the item at its position. The list is taken once in the
 * constructor and no method replaces it, and each row's click hands its own item to the callback
 * given with the list.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.FAQItem

/**
 * Shows one row per FAQ item with its title and description; a tap passes the item on.
 */
class FAQItemsAdapter(
    private val mEntries: List<FAQItem>,
    private val mOnItemClick: (FAQItem) -> Unit
) : RecyclerView.Adapter<FAQItemsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_title_subtitle, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val faqItem = mEntries[position]
        holder.title.text = faqItem.title
        // A null, empty or whitespace-only description hides the second line. Visibility is set in
        // both branches because a recycled holder may come from a row that hid it.
        if (!faqItem.description.isNullOrBlank()) {
            holder.description.visibility = View.VISIBLE
            holder.description.text = faqItem.description
        } else {
            holder.description.visibility = View.GONE
        }
        // The click listener is set again on every bind, so a recycled row reports the item it
        // shows now.
        holder.itemView.setOnClickListener { mOnItemClick(faqItem) }
    }

    override fun getItemCount(): Int {
        return mEntries.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val description: TextView = itemView.findViewById(R.id.subtitle)
    }
}
