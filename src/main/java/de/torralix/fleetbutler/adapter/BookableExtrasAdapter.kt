package de.torralix.fleetbutler.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.isEllipsized
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.BookableExtra

/**
 * Lists bookable extras, each with a switch. When not in edit mode the switch is hidden and a
 * check icon is shown instead.
 */
class BookableExtrasAdapter(
    private var mIsEditMode: Boolean = true,
    private var mShowDescription: Boolean = true,
    private val mListener: BookableExtraListener? = null
) : SinglePageAdapter<BookableExtra, BookableExtrasAdapter.ViewHolder>() {

    interface BookableExtraListener {
        fun onTruncatedBookableExtraDescriptionClicked(bookableExtra: BookableExtra)
    }

    /**
     * Ids of the selected extras. Binding reads this list to set each switch. Extras with a null
     * id are never added.
     */
    var selectedBookableExtras = ArrayList<Int>()

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        // Every view is nullable because the loading layout is inflated into this same ViewHolder
        // class, and findViewById returns null for ids it lacks.
        internal val rootView: View? = itemView.findViewById(R.id.row_frame)
        internal val bookableExtraTitle: TextView? = itemView.findViewById(R.id.row_title)
        internal val bookableExtraSubtitle: TextView? = itemView.findViewById(R.id.row_subtitle)
        internal val bookableExtraDescription: TextView? =
            itemView.findViewById(R.id.row_description)
        internal val bookableExtraDescriptionShowMore: TextView? =
            itemView.findViewById(R.id.row_description_show_more)
        internal val bookableExtraIcon: ImageView? = itemView.findViewById(R.id.row_icon)
        internal val bookableExtraSwitch: SwitchCompat? = itemView.findViewById(R.id.row_switch)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_generic_option_switch, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: ViewHolder, position: Int) {
        // Rows without the row frame, such as the loading row, are left as inflated.
        val context = holder.rootView?.context ?: return
        val bookableExtra = mEntries[position]

        // Set texts
        holder.bookableExtraTitle?.text = bookableExtra.name
        holder.bookableExtraSubtitle?.text = PrintHelper.getBookableExtraTariff(bookableExtra.tariff)

        // Set icon
        holder.bookableExtraIcon?.setImageDrawable(
            ContextCompat.getDrawable(
                context, R.drawable.ic_add_white_24dp
            )
        )

        // Hide the description by default; it is shown below if there is one
        holder.bookableExtraDescription?.visibility = View.GONE
        holder.bookableExtraDescriptionShowMore?.visibility = View.GONE
        holder.rootView?.setOnClickListener {
            holder.bookableExtraSwitch?.isChecked =
                !holder.bookableExtraSwitch.isChecked
        }

        if (bookableExtra.description != null && mShowDescription) {
            holder.bookableExtraDescription?.text = bookableExtra.description
            holder.bookableExtraDescription?.visibility = View.VISIBLE
            holder.bookableExtraDescription?.maxLines = 3
            holder.bookableExtraDescription?.ellipsize = TextUtils.TruncateAt.END

            // Check for truncation once the TextView has been laid out
            handleDescriptionTruncation(holder, bookableExtra)
        }

        // Set switch. Check if bookable extra is already in selectedBookableExtras
        if (mIsEditMode) {
            // The whole row (not only switch should be clickable)
            holder.rootView!!.isClickable = true

            // Set a checked listener to check if a user checks or unchecks a bookable extra
            // that IS or IS NOT already selected
            holder.bookableExtraSwitch?.setOnCheckedChangeListener(null)
            holder.bookableExtraSwitch?.isChecked = selectedBookableExtras.contains(bookableExtra.id)
            holder.bookableExtraSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
                val bookableExtraId = bookableExtra.id

                if (bookableExtraId != null) {
                    if (isChecked) {
                        // Switch is checked. Add the bookable extra if it does not exist already
                        if (!selectedBookableExtras.contains(bookableExtraId)) {
                            selectedBookableExtras.add(bookableExtraId)
                        }
                    } else {
                        // Switch is not checked. Remove the bookable extra if it exists
                        if (selectedBookableExtras.contains(bookableExtraId)) {
                            selectedBookableExtras.remove(bookableExtraId)
                        }
                    }

                }

                // Runs on every toggle, including for extras with a null id and for toggles
                // triggered by a row tap.
                mOnItemClickListener?.onItemClick(buttonView, bookableExtra)
            }
        } else {
            // Not null here, because the early return at the top already handled a missing row
            // frame.
            holder.rootView!!.isClickable = false
            holder.bookableExtraSwitch?.visibility = View.GONE
            // Replace icon
            holder.bookableExtraIcon?.setImageDrawable(
                ContextCompat.getDrawable(
                    context, R.drawable.ic_check_white
                )
            )
        }

    }

    private fun handleDescriptionTruncation(holder: ViewHolder, bookableExtra: BookableExtra) {
        // Posted so the check runs after layout, when the ellipsis state is known.
        holder.bookableExtraDescription?.post {
            // A truncated description makes a row tap open the full description. Otherwise a row
            // tap toggles the switch.
            if (isEllipsized(holder.bookableExtraDescription)) {
                // If the text is truncated, we're going to set the show more button.
                holder.bookableExtraDescriptionShowMore?.visibility = View.VISIBLE

                // Attach a click listener to the parent container for the truncation callback.
                holder.rootView?.setOnClickListener {
                    mListener?.onTruncatedBookableExtraDescriptionClicked(bookableExtra)
                }
            } else {
                // If the text is not truncated, make sure the button is hidden.
                holder.bookableExtraDescriptionShowMore?.visibility = View.GONE
                // Here we're also resetting the click listener of the parent only
                // for the switch state toggling if the text isn't truncated.
                holder.rootView?.setOnClickListener {
                    // Toggling goes through the switch's checked listener, so the selection and
                    // item click listener update just as they do for a direct switch tap.
                    holder.bookableExtraSwitch?.isChecked =
                        !holder.bookableExtraSwitch.isChecked
                }
            }
        }

    }

}
