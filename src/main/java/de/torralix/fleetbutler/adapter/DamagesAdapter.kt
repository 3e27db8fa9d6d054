package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Damage

/**
 * Lists damages, one row each with the damage's title, its description and when it was reported.
 * A damage without id was reported without a connection and is not sent yet, which its row says
 * instead of the date. A tap on a row passes the damage to the click listener.
 */
class DamagesAdapter : SinglePageAdapter<Damage, RecyclerView.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val description: TextView = itemView.findViewById(R.id.description)
        internal val date: TextView = itemView.findViewById(R.id.date)
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateEntryViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_damage, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return LoadingViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val damageHolder = holder as? ViewHolder ?: return
        val damage = mEntries[position]
        val context = holder.itemView.context
        damageHolder.title.text = PrintHelper.damageTitle(context, damage, true)
            ?: damage.locationRecord?.name
        // Every view is set on every bind, since rows are recycled.
        if (!damage.description.isNullOrBlank()) {
            damageHolder.description.visibility = View.VISIBLE
            damageHolder.description.text = damage.description
        } else {
            damageHolder.description.visibility = View.GONE
        }
        val date = if (damage.id == null) {
            context.getString(R.string.damages_not_sent_yet_text)
        } else {
            PrintHelper.getDateTimeString(damage.reportedAt ?: damage.createdAt)
        }
        if (date != null) {
            damageHolder.date.visibility = View.VISIBLE
            damageHolder.date.text = date
        } else {
            damageHolder.date.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, damage)
        }
    }
}
