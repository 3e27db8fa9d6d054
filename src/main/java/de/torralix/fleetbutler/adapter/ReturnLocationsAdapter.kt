package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Area

/**
 * Lists the return areas of a booking, one row each with the area's name (or the position of its
 * centre) and its hint examples. A tap on a row passes the area to the click listener.
 */
class ReturnLocationsAdapter(
    context: Context,
    returnAreas: List<Area>
) : SinglePageAdapter<Area, ReturnLocationsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    }

    init {
        setEntries(returnAreas)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_title_subtitle, parent, false)
        return ViewHolder(view)
    }

    /**
     * The whole list is passed in at once, so there is no loading row.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder? {
        return null
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        val area = mEntries[position]
        val name = area.center?.name
        holder.title.text = if (!name.isNullOrBlank()) name else PrintHelper.getAddressString(area.center)
        // Both views are set on every bind, since rows are recycled.
        if (!area.hintExamples.isNullOrBlank()) {
            holder.subtitle.visibility = View.VISIBLE
            holder.subtitle.text = area.hintExamples
        } else {
            holder.subtitle.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, area)
        }
    }
}
