/*
 * Lets the user pick booking filters from a list grouped into sections, with the checked state
 * kept in BookingFilterSettingsViewModel. onCreate seeds the view model with the filters passed to
 * newInstance and with whether the drivers' logs feature is on. The view model's filterItems
 * LiveData then drives the adapter, which flattens the items into header and checkbox rows. Each
 * checkbox change goes straight to the view model, and Apply reads the selected filters back from
 * it for the listener.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory
import de.torralix.fleetbutler.models.FilterSettingsItem
import de.torralix.fleetbutler.viewmodels.BookingFilterSettingsViewModel

/**
 * The booking filters of my bookings, grouped by category, each to be checked or not. Apply hands
 * the checked ones to the listener.
 */
@AndroidEntryPoint
class BookingFilterSettingsFragment : Hilt_BookingFilterSettingsFragment() {

    /**
     * Receives the selection on Apply. It is either the instance given to newInstance or an
     * activity that implements it.
     */
    interface BookingFilterSettingsListener {
        fun onApplyFiltersClicked(selectedBookingStates: ArrayList<FilterSettingsItem>)
    }

    companion object {
        private const val ARGUMENT_SELECTED_FILTERS = "ARGUMENT_SELECTED_FILTERS"
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_FILTER = 1

        @JvmStatic
        fun newInstance(selectedFilters: ArrayList<FilterSettingsItem>?, listener: BookingFilterSettingsListener) =
            BookingFilterSettingsFragment().also {
                it.arguments = Bundle().apply { putParcelableArrayList(ARGUMENT_SELECTED_FILTERS, selectedFilters) }
                it.listener = listener
            }
    }

    /**
     * Given by newInstance; after a recreation the activity, when it is a listener, takes its
     * place.
     */
    private var listener: BookingFilterSettingsListener? = null
    /**
     * Scoped to this fragment, so the check states outlive a view rebuild and a configuration
     * change for as long as the fragment lives.
     */
    private val viewModel: BookingFilterSettingsViewModel by viewModels()
    private val adapter = FiltersAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selectedFilters = arguments?.getParcelableArrayList<FilterSettingsItem>(ARGUMENT_SELECTED_FILTERS)
        viewModel.initFilterItems(selectedFilters, TeamHelper.featureDriversLogs())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_booking_filter_settings, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        recyclerView.adapter = adapter
        // Apply prefers the listener given by newInstance and falls back to the activity; with
        // neither, the click does nothing.
        view.findViewById<View>(R.id.apply).setOnClickListener {
            (listener ?: activity as? BookingFilterSettingsListener)?.onApplyFiltersClicked(viewModel.getSelectedFilters())
        }
        // Observed with the view lifecycle, so a rebuilt view gets the current items again and no
        // view that is gone is updated.
        viewModel.filterItems.observe(viewLifecycleOwner) { adapter.setItems(it) }
        return view
    }

    /**
     * Unchecks every filter; nothing is applied until Apply.
     */
    fun resetFilters() {
        viewModel.resetFilters()
    }

    /**
     * Rows are the category headers, each followed by its filters.
     */
    private inner class FiltersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val rows = ArrayList<Any>()

        fun setItems(items: List<FilterSettingsItem>) {
            rows.clear()
            // groupBy keeps the categories in the order they first appear in the items. Example:
            // items [state A, log B, state C] give the rows [BOOKING_STATE, A, C,
            // BOOKING_DRIVER_LOGS, B]. A null category gets a BOOKING_STATE header.
            items.groupBy { it.filterCategory }.forEach { (category, categoryItems) ->
                rows.add(category ?: EnumFilterSettingsCategory.BOOKING_STATE)
                rows.addAll(categoryItems)
            }
            // The whole list is redrawn, since rows is rebuilt from scratch on every update.
            notifyDataSetChanged()
        }

        /**
         * Any row that is not a FilterSettingsItem is a category header.
         */
        override fun getItemViewType(position: Int): Int =
            if (rows[position] is FilterSettingsItem) VIEW_TYPE_FILTER else VIEW_TYPE_HEADER

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == VIEW_TYPE_HEADER) R.layout.list_entry_filter_settings_header else R.layout.list_entry_filter_setting
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            if (row is FilterSettingsItem) {
                val checkBox = holder.itemView.findViewById<CheckBox>(R.id.check_box)
                // The old listener is removed first. Otherwise a recycled holder would report the
                // isChecked set below to the view model as a change of the row it showed before.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.text = PrintHelper.filterName(checkBox.context, row)
                // A null checkedState shows as unchecked.
                checkBox.isChecked = row.checkedState == true
                checkBox.setOnCheckedChangeListener { _, isChecked -> viewModel.setChecked(row, isChecked) }
            } else {
                val title = holder.itemView.findViewById<TextView>(R.id.title)
                // Only BOOKING_DRIVER_LOGS has its own title; every other category gets the
                // booking state title.
                title.setText(
                    if (row == EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS) R.string.booking_drivers_logs_title
                    else R.string.booking_filter_settings_state_section_title
                )
            }
        }

        override fun getItemCount(): Int = rows.size
    }
}
