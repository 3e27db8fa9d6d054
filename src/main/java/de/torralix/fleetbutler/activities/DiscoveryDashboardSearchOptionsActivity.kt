/*
 * Lets the user set the discovery map's search. onCreate reads the vehicle type, area and
 * organizations flag from the starting intent, and fields hold them while the user changes them.
 * showResults writes them into the result intent. Vehicle type rows are inflated once, one per
 * enum constant, and each row is tagged with its constant so updateVehicleTypes can find the
 * selected row by comparing tags. The area is picked in a Places autocomplete overlay started
 * through searchAreaActivityResultLauncher, whose callback stores the place and refreshes the
 * label. Each change to a selection is followed by its own update method.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.PrintHelper

/**
 * The discovery map's search options: the vehicle type, a search area picked with Places
 * autocomplete and, when offered, the organizations filter. "Show results" hands the choice back
 * with RESULT_OK; all vehicle types are handed back as no type, the map's own area as no area.
 */
class DiscoveryDashboardSearchOptionsActivity : IndividualActivity() {

    /**
     * Intent extra keys shared by the starting intent and the result intent.
     * ARGUMENT_SHOW_ORGANIZATIONS_FILTER is only read, never written back by showResults.
     */
    companion object {
        const val ARGUMENT_SELECTED_VEHICLE_TYPE = "ARGUMENT_SELECTED_VEHICLE_TYPE"
        const val ARGUMENT_SELECTED_SEARCH_AREA = "ARGUMENT_SELECTED_SEARCH_AREA"
        const val ARGUMENT_SHOW_ORGANIZATIONS_FILTER = "ARGUMENT_SHOW_ORGANIZATIONS_FILTER"
        const val ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS = "ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS"
        private val TAG = DiscoveryDashboardSearchOptionsActivity::class.java.simpleName
    }

    /**
     * The vehicle types the map can be filtered by; the type name is the value of discovery/pois'
     * vehicle_type filter. ALL stands for no filter.
     */
    enum class EnumPoiVehicleType(private val value: String) {
        ALL("all"),
        CAR("car"),
        BIKE("bike"),
        SCOOTER("scooter"),
        KICKSCOOTER("kickscooter");

        /**
         * Returns the lower-case constructor value, not the enum name; for example, KICKSCOOTER
         * gives "kickscooter". onCreate matches incoming extras against it, and the graphics and
         * text providers receive it to pick the image and label.
         */
        fun getTypeName(): String = value
    }

    /**
     * Holds ALL until onCreate reads the extra; a click on a row replaces it.
     */
    private var selectedVehicleType: EnumPoiVehicleType = EnumPoiVehicleType.ALL
    /**
     * Null means the map's own area. It is set from the extra, the autocomplete result or the
     * clear button.
     */
    private var selectedSearchArea: Place? = null
    private lateinit var vehicleTypesLayout: LinearLayout
    private lateinit var searchAreaText: TextView
    private lateinit var clearSearchAreaButton: View
    private lateinit var filterByOrganizationsSwitch: SwitchCompat

    /**
     * Registered in a property initializer, so registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private val searchAreaActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // A cancelled search keeps the previous area.
            if (result.resultCode == Activity.RESULT_OK) {
                // A RESULT_OK that carries no data leaves the area unchanged.
                result.data?.let { data ->
                    selectedSearchArea = Autocomplete.getPlaceFromIntent(data)
                    updateSearchArea()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discovery_dashboard_search_options)
        setupToolbarWithHome()

        // An unknown type name counts as all vehicle types.
        val vehicleTypeName = intent.getStringExtra(ARGUMENT_SELECTED_VEHICLE_TYPE)
        // showResults sends null for ALL, so a null extra fed back in also ends as ALL through the
        // elvis fallback; "bike", for example, gives BIKE.
        selectedVehicleType = EnumPoiVehicleType.values().firstOrNull { it.getTypeName() == vehicleTypeName } ?: EnumPoiVehicleType.ALL
        // Null here means no area was chosen.
        selectedSearchArea = intent.getParcelableExtra(ARGUMENT_SELECTED_SEARCH_AREA)

        vehicleTypesLayout = findViewById(R.id.vehicle_types_layout)
        searchAreaText = findViewById(R.id.search_area_text)
        clearSearchAreaButton = findViewById(R.id.clear_search_area_button)
        filterByOrganizationsSwitch = findViewById(R.id.filter_by_organizations_switch)

        // Rows follow the enum's declaration order, so ALL comes first. The tag ties each row back
        // to its constant for updateVehicleTypes.
        EnumPoiVehicleType.values().forEach { vehicleType ->
            val row = LayoutInflater.from(this).inflate(R.layout.list_entry_discovery_vehicle_type, vehicleTypesLayout, false)
            row.tag = vehicleType
            row.findViewById<ImageView>(R.id.image).setImageDrawable(CustomGraphicsProvider.vehicleImage(this, vehicleType.getTypeName()))
            row.findViewById<TextView>(R.id.title).text = CustomTextProvider.vehicleType(this, vehicleType.getTypeName())
            row.setOnClickListener {
                selectedVehicleType = vehicleType
                updateVehicleTypes()
            }
            vehicleTypesLayout.addView(row)
        }
        // Shows the check mark for the type read from the intent before any click.
        updateVehicleTypes()

        findViewById<View>(R.id.search_area_layout).setOnClickListener { openSearchAreaSearch() }
        clearSearchAreaButton.setOnClickListener {
            selectedSearchArea = null
            updateSearchArea()
        }
        // Fills the label and the clear button for the area taken from the intent.
        updateSearchArea()

        // The organizations filter is offered only when the map asks for it.
        val showOrganizationsFilter = intent.getBooleanExtra(ARGUMENT_SHOW_ORGANIZATIONS_FILTER, false)
        filterByOrganizationsSwitch.visibility = if (showOrganizationsFilter) View.VISIBLE else View.GONE
        // A selected flag is ignored when the filter is hidden, so a hidden switch is never
        // checked.
        filterByOrganizationsSwitch.isChecked = showOrganizationsFilter && intent.getBooleanExtra(ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS, false)

        findViewById<View>(R.id.show_results_button).setOnClickListener { showResults() }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_DISCOVERY_DASHBOARD_SEARCH_OPTIONS)
    }

    private fun updateVehicleTypes() {
        for (i in 0 until vehicleTypesLayout.childCount) {
            val row = vehicleTypesLayout.getChildAt(i)
            // INVISIBLE rather than GONE keeps the check mark's space in every row.
            row.findViewById<View>(R.id.check_mark).visibility = if (row.tag == selectedVehicleType) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun updateSearchArea() {
        val searchArea = selectedSearchArea
        searchAreaText.text = if (searchArea != null) {
            PrintHelper.locationStringFromPlace(searchArea)
        } else {
            getString(R.string.discovery_dashboard_search_area_map_title)
        }
        // The clear button shows only while there is an area to clear.
        clearSearchAreaButton.visibility = if (searchArea != null) View.VISIBLE else View.GONE
    }

    /**
     * The search is biased to half a degree around the last known location, when there is one, and
     * starts with the name of the current area.
     */
    private fun openSearchAreaSearch() {
        try {
            // The autocomplete fills only the requested fields on the returned Place. NAME feeds
            // the next initial query, and the place is formatted by PrintHelper.
            val fields = listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.NAME)
            val intentBuilder = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            // A null bound skips setLocationBias, and the search runs unbiased.
            LocationManagerHelper.getLocationBoundAroundLocation(this, LocationManagerHelper.requestLastKnownLocation(this), 0.5)?.let { bounds ->
                intentBuilder.setLocationBias(RectangularBounds.newInstance(bounds))
            }
            // An area without a name starts the search with no initial query.
            selectedSearchArea?.name?.let { intentBuilder.setInitialQuery(it) }
            searchAreaActivityResultLauncher.launch(intentBuilder.build(this))
        } catch (e: Exception) {
            // Any failure while building or launching the intent is only logged, and the current
            // selection stays.
            Log.e(TAG, e.toString())
        }
    }

    private fun showResults() {
        val data = Intent()
        // ALL goes out as a null extra; BIKE, for example, is sent as "bike".
        data.putExtra(ARGUMENT_SELECTED_VEHICLE_TYPE, if (selectedVehicleType == EnumPoiVehicleType.ALL) null else selectedVehicleType.getTypeName())
        data.putExtra(ARGUMENT_SELECTED_SEARCH_AREA, selectedSearchArea)
        // True only when the switch is both shown and checked, so a caller that did not offer the
        // filter always gets false.
        data.putExtra(ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS, filterByOrganizationsSwitch.visibility == View.VISIBLE && filterByOrganizationsSwitch.isChecked)
        setResult(Activity.RESULT_OK, data)
        overridePendingTransitionAndFinish()
    }

    /**
     * Closing without "Show results" keeps the map's search as it was.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
