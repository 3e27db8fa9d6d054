/*
 * Maps each given report type to one labelled row, in list order, and passes taps to an optional
 * listener. The list is fixed at construction, so there is no loading or empty handling.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R

/**
 * Lists the kinds of problem that can be reported, in the given order, one row each. A tap on a
 * row passes its kind to the listener.
 */
class ProblemReportAdapter(
    private val problemReportTypes: List<EnumProblemReportType>,
    private val listener: OnProblemReportClickListener?
) : RecyclerView.Adapter<ProblemReportAdapter.ViewHolder>() {

    enum class EnumProblemReportType {
        DAMAGE_REPORT,
        CLEANLINESS_REPORT,
        OTHER
    }

    interface OnProblemReportClickListener {
        fun onProblemReportClick(problemReportType: EnumProblemReportType)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val image: ImageView = itemView.findViewById(R.id.image)
        internal val title: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_generic_selection_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val problemReportType = problemReportTypes[position]
        // The image of the shared selection layout is hidden on every row.
        holder.image.visibility = View.GONE
        holder.title.setText(
            when (problemReportType) {
                EnumProblemReportType.DAMAGE_REPORT -> R.string.booking_create_damage_button
                EnumProblemReportType.CLEANLINESS_REPORT -> R.string.booking_rate_cleanliness_button
                EnumProblemReportType.OTHER -> R.string.booking_submit_problem_button
            }
        )
        holder.itemView.setOnClickListener {
            // With a null listener taps do nothing; the type passed is the one captured at this
            // bind.
            listener?.onProblemReportClick(problemReportType)
        }
    }

    /**
     * Duplicate types in the list give duplicate rows.
     */
    override fun getItemCount(): Int = problemReportTypes.size
}
