package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler_sdk.models.BookingAction

/**
 * Lists the actions of a booking (e.g. opening a key box), one row each with the action's name and,
 * for actions that need the QR code on the spot, a hint to scan it. A tap on a row passes the action
 * to the click listener.
 */
class BookingActionsAdapter(
    context: Context,
    bookingActions: List<BookingAction>
) : SinglePageAdapter<BookingAction, BookingActionsAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    }

    init {
        setEntries(bookingActions)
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
        val bookingAction = mEntries[position]
        holder.title.text = bookingAction.name
        // Both views are set on every bind, since rows are recycled.
        if (bookingAction.enforceQrCode == true) {
            holder.subtitle.visibility = View.VISIBLE
            holder.subtitle.setText(R.string.booking_action_scan_qr_code_hint)
        } else {
            holder.subtitle.visibility = View.GONE
        }
        holder.itemView.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(view, bookingAction)
        }
    }
}
