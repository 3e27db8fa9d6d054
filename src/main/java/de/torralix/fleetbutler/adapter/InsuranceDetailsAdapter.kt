/*
 * Shows insurance entries as rows of list_entry_insurance, one row per
 * CarHelper.ComparableInsurance in list order. For each row, onBindViewHolder picks an icon, a
 * heading, an optional deductible line, an optional description and an attachment button, and
 * hides every view whose data is missing. Each click on that button goes to the optional
 * OnAttachmentClickListener with the row's Attachment. Rows are read from the list by index and
 * counted with its size.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Attachment

/**
 * Both constructor values are fixed for the adapter's lifetime, and mListener may be null, in
 * which case attachment clicks do nothing.
 */
class InsuranceDetailsAdapter(
    private val mEntries: ArrayList<CarHelper.ComparableInsurance>,
    private val mListener: OnAttachmentClickListener?
) : RecyclerView.Adapter<InsuranceDetailsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_insurance, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        val insurance: CarHelper.ComparableInsurance = mEntries[position]
        // Any view of the holder would do here; the image view's context is used for drawables,
        // strings and the localized kind.
        val context = holder.image.context
        val drawable = PrintHelper.getInsuranceKindDrawable(context, insurance.kind)
        // Visibility is set in both branches because recycled holders keep the state of the row
        // they showed before.
        if (drawable != null) {
            holder.image.visibility = View.VISIBLE
            holder.image.setImageDrawable(drawable)
        } else holder.image.visibility = View.GONE

        // The insurance title should have a higher priority than it's kind
        if (!insurance.title.isNullOrBlank()) {
            // A title of null, empty or only whitespace falls through to the localized kind text.
            holder.kindText.text = insurance.title
        } else {
            // Fallback to insurance kind
            holder.kindText.text = PrintHelper.insuranceKind(context, insurance.kind)
        }

        // The deductible shows only when cents is present and non-zero and a formatted text
        // exists; for example, cents = 0 hides the line even if formatted is set.
        if (insurance.deductibleValue?.cents != null && insurance.deductibleValue.cents != 0 && insurance.deductibleValue.formatted != null) {
            holder.deductible.visibility = View.VISIBLE
            holder.deductible.text = context.getString(
                R.string.insurance_deductible_label,
                insurance.deductibleValue.formatted
            )
        } else {
            holder.deductible.visibility = View.GONE
        }
        // A null description hides the view, while any non-null text, even an empty one, makes it
        // visible.
        val description = PrintHelper.insuranceDescription(context, insurance)
        if (description != null) {
            holder.descriptionText.visibility = View.VISIBLE
            holder.descriptionText.text = description
        } else holder.descriptionText.visibility = View.GONE
        val attachment = insurance.attachment
        // The button is shown only when the attachment has a URL, so an attachment without a URL
        // still exists but cannot be clicked.
        if (attachment?.url != null) holder.showDetails.visibility =
            View.VISIBLE else holder.showDetails.visibility = View.GONE
        // A new listener replaces the old one on every bind, so the click always delivers the
        // attachment of the row currently bound.
        holder.showDetails.setOnClickListener {
            if (mListener != null) {
                if (attachment != null) {
                    mListener.onAttachmentClick(attachment)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mEntries.size
    }

    /**
     * The views are looked up once per holder, so later binds avoid repeated findViewById calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val image: ImageView = itemView.findViewById(R.id.image)
        internal val kindText: TextView = itemView.findViewById(R.id.kind)
        internal val deductible: TextView = itemView.findViewById(R.id.deductible)
        internal val descriptionText: TextView = itemView.findViewById(R.id.description)
        internal val showDetails: Button = itemView.findViewById(R.id.attachment)
    }

    /**
     * Callers implement this to open the Attachment; it is called only with a non-null attachment.
     */
    interface OnAttachmentClickListener {
        fun onAttachmentClick(attachment: Attachment)
    }

}
