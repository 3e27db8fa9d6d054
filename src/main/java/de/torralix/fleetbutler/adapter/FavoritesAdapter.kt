package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.FavoritesHelper
import de.torralix.fleetbutler.models.GraphitiParking
import de.torralix.fleetbutler_sdk.Api

/**
 * The favourite stations: name, address and the number of vehicles free there now. With
 * showSelectionCheckBox each row has a check box that shows whether the station is still a
 * favourite of the selected team and reports a change to the listener.
 */
class FavoritesAdapter(
    private var items: List<GraphitiParking>,
    private val showSelectionCheckBox: Boolean
) : RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder>() {

    private var listener: FavoriteRecyclerItemListener? = null

    /**
     * Only swaps the list without notifying RecyclerView, so callers must trigger the redraw
     * themselves.
     */
    fun setEntries(items: List<GraphitiParking>) {
        this.items = items
    }

    /**
     * The listener is read at bind time, like MyMobilityPlansAdapter's.
     */
    fun setListener(listener: FavoriteRecyclerItemListener) {
        this.listener = listener
    }

    class FavoriteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val address: TextView = view.findViewById(R.id.address)
        private val freeVehicles: TextView = view.findViewById(R.id.free_vehicles)
        private val selectionCheckBox: CheckBox = view.findViewById(R.id.selection_check_box)

        fun bind(station: GraphitiParking, showSelectionCheckBox: Boolean, listener: FavoriteRecyclerItemListener?) {
            val context = itemView.context
            title.text = station.name
            // e.g. "Main Street 12, 8000 Zurich"; missing parts are left out.
            val streetLine = listOfNotNull(station.street, station.streetNumber).joinToString(" ")
            val townLine = listOfNotNull(station.zipcode, station.town).joinToString(" ")
            val addressText = listOf(streetLine, townLine).filter { it.isNotBlank() }.joinToString(", ")
            address.text = addressText
            address.visibility = if (addressText.isNotEmpty()) View.VISIBLE else View.GONE
            // current_cars holds only the cars that are available now.
            val freeVehiclesCount = station.currentVehicles?.size ?: 0
            freeVehicles.text = context.resources.getQuantityString(R.plurals.favorite_stations_free_vehicles, freeVehiclesCount, freeVehiclesCount)

            // The listener is removed before the state is set, so binding does not report a change.
            selectionCheckBox.setOnCheckedChangeListener(null)
            selectionCheckBox.visibility = if (showSelectionCheckBox) View.VISIBLE else View.GONE
            val stationId = station.id
            val teamId = Api.getInstance().selectedTeam?.id
            selectionCheckBox.isChecked = stationId != null && teamId != null &&
                FavoritesHelper.isStationSelectedAsFavorite(context, teamId, stationId)
            selectionCheckBox.setOnCheckedChangeListener { _, isChecked ->
                listener?.onFavoriteStationSelectionChanged(station, isChecked)
            }
            // With no listener set, a click does nothing.
            itemView.setOnClickListener {
                listener?.onFavoriteStationClicked(station)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        return FavoriteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_favorite_station, parent, false))
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        holder.bind(items[position], showSelectionCheckBox, listener)
    }

    override fun getItemCount(): Int = items.size

    interface FavoriteRecyclerItemListener {
        fun onFavoriteStationClicked(station: GraphitiParking)

        /**
         * The station's check box was ticked (isSelected) or cleared.
         */
        fun onFavoriteStationSelectionChanged(station: GraphitiParking, isSelected: Boolean)
    }
}
