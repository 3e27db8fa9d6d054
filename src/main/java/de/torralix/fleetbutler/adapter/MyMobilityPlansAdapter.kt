/*
 * Lists mobility plans (GraphitiTeam) as selectable rows with a name and an optional picture. A
 * tap on a row's frame goes to an optional MobilityPlansRecyclerItemListener with that plan. The
 * list comes from the constructor or setEntries, and the listener comes from setListener after
 * construction.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.databinding.ListEntryGenericSelectionItemBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.GraphitiTeam

class MyMobilityPlansAdapter(private var mobilityPlans: List<GraphitiTeam>) :
    RecyclerView.Adapter<MyMobilityPlansAdapter.MobilityPlanViewHolder>() {

    /**
     * Null until setListener is called; taps before that are ignored.
     */
    private var listener: MobilityPlansRecyclerItemListener? = null

    fun setEntries(mobilityPlans: List<GraphitiTeam>) {
        this.mobilityPlans = mobilityPlans
    }

    /**
     * Rows already bound keep the listener they were given at bind time until they are bound
     * again.
     */
    fun setListener(listener: MobilityPlansRecyclerItemListener) {
        this.listener = listener
    }

    class MobilityPlanViewHolder(private val itemBinding: ListEntryGenericSelectionItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(
            mobilityPlan: GraphitiTeam,
            recyclerItemListener: MobilityPlansRecyclerItemListener?
        ) {

            val context: Context = itemBinding.frame.context
            // The image is hidden first so a recycled row does not show a previous plan's picture.
            // It becomes visible only when both the image and its URL are present.
            itemBinding.image.visibility = View.GONE
            if (mobilityPlan.image != null) {
                if (mobilityPlan.image.url != null) {
                    itemBinding.image.visibility = View.VISIBLE
                    // The helper receives the URL, the target view, 0 and true; the meaning of the
                    // last two values is defined by PrintHelper.picture.
                    PrintHelper.picture(
                        context, mobilityPlan.image.url, itemBinding.image, 0, true
                    )
                }
            }
            itemBinding.title.text = mobilityPlan.name
            itemBinding.frame.setOnClickListener {
                recyclerItemListener?.onMobilityPlanClicked(mobilityPlan)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MobilityPlanViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemBinding = ListEntryGenericSelectionItemBinding.inflate(inflater, parent, false)
        return MobilityPlanViewHolder(itemBinding)
    }

    override fun onBindViewHolder(
        holder: MobilityPlanViewHolder,
        position: Int
    ) {
        // The listener is read at bind time, so each row's click handler uses whichever listener
        // was set when that row was last bound.
        holder.bind(mobilityPlans[position], listener)
    }

    override fun getItemCount(): Int = mobilityPlans.size

    interface MobilityPlansRecyclerItemListener {
        fun onMobilityPlanClicked(mobilityPlan: GraphitiTeam)
    }
}
