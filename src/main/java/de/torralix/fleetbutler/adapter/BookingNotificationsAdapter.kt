/*
 * A plain RecyclerView adapter over the list given at construction. The row count is that list's
 * size, and each bind reads the notification at its position to fill one holder's icon and text.
 * The adapter keeps the list it was handed, so rows on screen change only after the adapter is
 * notified of a change.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.BookingNotification

/**
 * Shows one row per booking notification: the icon of its severity and its message.
 */
class BookingNotificationsAdapter(
    private val mEntries: List<BookingNotification>
) : RecyclerView.Adapter<BookingNotificationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_booking_notification, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = mEntries[position]
        // The drawable is chosen by PrintHelper from the notification's severity, using the icon
        // view's own context.
        holder.icon.setImageDrawable(PrintHelper.getBookingNotificationDrawable(holder.icon.context, notification.severity))
        holder.message.text = notification.message
    }

    override fun getItemCount(): Int {
        return mEntries.size
    }

    /**
     * Views are looked up once per holder; the message goes into the layout's title view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val icon: ImageView = itemView.findViewById(R.id.image)
        internal val message: TextView = itemView.findViewById(R.id.title)
    }
}
