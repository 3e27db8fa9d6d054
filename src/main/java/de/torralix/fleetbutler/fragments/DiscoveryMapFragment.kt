/*
 * Shows discovery points of interest on a map view and keeps the map, a horizontal bottom list and
 * a full-screen list in step with the current search filters. The map arrives asynchronously in
 * configureMap, which wires camera listeners that call loadPOIsForRegion after zooming or panning
 * settles; a request is sent with the visible bounds and filters, and its callback places markers
 * through setStandalonePoiMapMarker and setParkingPoiMapMarker. Markers are kept in two
 * SparseArrays so each reload moves existing markers instead of adding duplicates, and each
 * marker's tag is either the POI itself or an Int parking group id that indexes
 * groupedParkingPoisMap. Tapping a marker shows the bottom list and swaps its icon to the selected
 * style, tracked in lastSelectedMarker, and a reload reselects that marker by id. googleMap is
 * only assigned once getMapAsync delivers, so every method that reads it expects the map to be
 * ready.
 */
package de.torralix.fleetbutler.fragments

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.BaseActivity
import de.torralix.fleetbutler.activities.DiscoveryDashboardActivity
import de.torralix.fleetbutler.activities.DiscoveryDashboardSearchOptionsActivity
import de.torralix.fleetbutler.activities.DiscoveryPoiDetailsActivity
import de.torralix.fleetbutler.adapter.DiscoveryPoisAdapter
import de.torralix.fleetbutler.adapter.FullDiscoveryPoisAdapter
import de.torralix.fleetbutler.databinding.FragmentDiscoveryMapBinding
import de.torralix.fleetbutler.extensions.expandByDegrees
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.EnumGraphitiDiscoveryPoiAppRelation
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler.ui.CustomDividerItemDecoration
import de.torralix.fleetbutler_sdk.Api

/**
 * The binding-holder interface is implemented by delegation, so binding is nullable and every view
 * access here goes through binding?.
 */
class DiscoveryMapFragment : Fragment(),
    FragmentViewBindingHolder<FragmentDiscoveryMapBinding> by FragmentViewBindingHolderImpl<FragmentDiscoveryMapBinding>() {

    companion object {
        /**
         * Bundle keys written by newInstance and read back in onCreate; ARGUMENT_USER_TEAM_IDS is
         * also reused as the intent extra key when opening POI details.
         */
        private const val ARGUMENT_USER_TEAM_IDS = "ARGUMENT_USER_TEAM_IDS"
        private const val ARGUMENT_CAMERA_POSITION = "ARGUMENT_CAMERA_POSITION"
        private const val ARGUMENT_ZOOM = "ARGUMENT_ZOOM"
        /**
         * Span handed to LocationManagerHelper.getLocationBoundAroundLocation when the camera is
         * centred on a chosen search area or a fresh location fix.
         */
        private const val DEFAULT_REGION_SPAN_METERS = 500.0
        /**
         * Padding passed to expandByDegrees for request bounds and for the full list, so POIs just
         * outside the visible edge are included too.
         */
        private const val EXPAND_MAP_REGION_BY_DEGREES = 0.001
        /**
         * Page size of the nearest-POIs request made by findMostClosePois on the initial location
         * fix.
         */
        private const val DEFAULT_INITIAL_POIS_LOAD_SIZE = 5
        private const val DEFAULT_INITIAL_POIS_DISTANCE_KM = 2

        /**
         * The camera position is only applied later when both it and zoom were given; see
         * handlePassedCameraPosition.
         */
        fun newInstance(
            userTeamIds: ArrayList<Int>?,
            cameraPosition: LatLng? = null,
            zoom: Float? = null
        ) = DiscoveryMapFragment().apply {
            arguments = Bundle().apply {
                putIntegerArrayList(ARGUMENT_USER_TEAM_IDS, userTeamIds)
                putParcelable(ARGUMENT_CAMERA_POSITION, cameraPosition)
                // A Bundle float cannot hold null, so the key is left out instead and onCreate
                // uses containsKey to turn its absence back into null.
                if (zoom != null) {
                    putFloat(ARGUMENT_ZOOM, zoom)
                }
            }
        }
    }

    /**
     * Assigned inside the getMapAsync callback of configureMap; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var googleMap: GoogleMap
    var lastRequestTotalNumber: Int? = null
    /**
     * Set by the camera move listener when the zoom changes, so the idle listener leaves the
     * reload to the delayed onZoomEnd instead of posting its own.
     */
    private var isZooming = false
    /**
     * The one marker currently drawn in the selected style; null when nothing is selected.
     * selectMarkerOnMap and removeLastSelectedMarker keep it in step with the icons.
     */
    private var lastSelectedMarker: Marker? = null
    /**
     * Baseline for zoom change detection, first read in getMapAsync and then refreshed on every
     * camera move.
     */
    private lateinit var lastCameraPosition: CameraPosition
    /**
     * The three filter fields travel to the search options screen, come back in its result, and
     * are applied to every POI request and to the full list adapter.
     */
    private var selectedVehicleType: String? = null
    private var selectedSearchArea: Place? = null
    private var selectedFilterByOrganizationsState = false
    /**
     * Forwarded unchanged to the POI details screen.
     */
    private var userTeamIds: ArrayList<Int>? = null
    private var zoom: Float? = null
    private var cameraPosition: LatLng? = null
    val standalonePoisArray = arrayListOf<GraphitiDiscoveryPoi>()
    /**
     * Keyed by the POI id converted to Int, so a reload can find and move the marker it drew
     * before.
     */
    private val standalonePoiMarkersArray = SparseArray<Marker>()
    /**
     * Maps a parking group id to its POIs; a marker tagged with that Int resolves its list and
     * icon through this map.
     */
    val groupedParkingPoisMap = hashMapOf<Int, List<GraphitiDiscoveryPoi>>()
    /**
     * Keyed by parking group id, the same Int stored in each parking marker's tag.
     */
    private val parkingPoiMarkersArray = SparseArray<Marker>()
    /**
     * Size of each map POI page, and also the threshold above which group counts on parking
     * markers are hidden.
     */
    private val mapPoisRequestPageSize = 100
    /**
     * Evaluated once when the fragment is constructed; logging in or out afterwards does not
     * change it.
     */
    private val isLoggedInMode = Api.getInstance().currentUser != null


    /**
     * Shared by the zoom debounce and the idle reload; removeCallbacksAndMessages(null) in the
     * move listener drops both kinds of pending task.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Both delays are 1000 ms: after the last zoom-changing frame, and after the camera goes idle
     * without zooming.
     */
    private val zoomDelayMillis = 1000L
    private val settleDelayMillis = 1000L

    /**
     * Fallback centre for getCenterLocation when no search area is selected; updated by every
     * location callback.
     */
    private var lastKnownLocation: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments all three fields stay null, so the map falls back to the default
        // bounds or the location-based start.
        arguments?.let {
            userTeamIds = it.getIntegerArrayList(ARGUMENT_USER_TEAM_IDS)
            cameraPosition = it.getParcelable(ARGUMENT_CAMERA_POSITION)
            // containsKey is needed because getFloat would return 0f for a missing key, which
            // would be a valid zoom.
            zoom = if (it.containsKey(ARGUMENT_ZOOM)) it.getFloat(ARGUMENT_ZOOM) else null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // initBinding runs the setup block below; all listeners are registered once per view
        // creation.
        return initBinding(
            binding = FragmentDiscoveryMapBinding.inflate(layoutInflater),
            fragment = this
        ) {
            binding?.apply {
                // The back button is only offered in logged-in mode and simply finishes the host
                // activity.
                backButton.visibility = if (isLoggedInMode) View.VISIBLE else View.GONE
                backButton.setOnClickListener {
                    activity?.finish()
                }
                // MapView requires onCreate to be forwarded before getMapAsync, which configureMap
                // calls on the next line.
                mapView.onCreate(savedInstanceState)
                configureMap()
                // Anonymous users go straight to the search options without the organisation
                // filter; logged-in users first fetch organisations, asking only for the id field,
                // and OrganizationsCallback receives the activity and this fragment to continue
                // from there.
                searchLayout.setOnClickListener {
                    activity?.let { nonNullActivity ->
                        if (isLoggedInMode.not()) {
                            showSearchOptions(false)
                            return@setOnClickListener
                        }
                        // Shown before the organisations request; showProgress also hides the list
                        // button.
                        showProgress()
                        val organizationsParams = ParamsForGraphitiCallBuilder()
                        organizationsParams.setFields(
                            "organizations",
                            listOf("id")
                        )
                        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganization>>().getGraphitiCallResults(
                            nonNullActivity,
                            GraphitiGenericArrayResponse(GraphitiOrganization::class.java).classType,
                            listOf("organizations"),
                            organizationsParams.export(),
                            OrganizationsCallback(nonNullActivity, this@DiscoveryMapFragment)
                        )
                    }
                }
                // Opens the full list for the visible region padded by
                // EXPAND_MAP_REGION_BY_DEGREES, so it covers the same area as the map request.
                listViewButton.setOnClickListener {
                    val currentLatLngBounds = googleMap.projection.visibleRegion.latLngBounds
                    showFullPoisListView(currentLatLngBounds.expandByDegrees(EXPAND_MAP_REGION_BY_DEGREES))
                }
                mapViewButton.setOnClickListener {
                    hideFullPoisListView()
                }
                // A one-shot fix with a non-initial listener, which recentres the map on the new
                // position instead of running the nearest-POI search.
                locationFrame.setOnClickListener {
                    readOneTimeCurrentLocation(onLocationListener())
                }
            }
        }
    }

    /**
     * Packs the current filters into the intent so the options screen starts from them; the result
     * comes back in discoveryDashboardSearchOptionsActivityResultLauncher.
     */
    fun showSearchOptions(showOrganizationsFilter: Boolean) {
        activity?.let { nonNullActivity ->
            val intent = Intent(nonNullActivity, DiscoveryDashboardSearchOptionsActivity::class.java)
            intent.apply {
                putExtra(
                    "ARGUMENT_SELECTED_VEHICLE_TYPE",
                    selectedVehicleType
                )
                putExtra(
                    "ARGUMENT_SELECTED_SEARCH_AREA",
                    selectedSearchArea
                )
                // The organisation filter extra is added only when true; otherwise the key is
                // absent from the intent.
                if (showOrganizationsFilter) {
                    putExtra(
                        "ARGUMENT_SHOW_ORGANIZATIONS_FILTER",
                        true
                    )
                }
                putExtra(
                    "ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS",
                    selectedFilterByOrganizationsState
                )
                // REORDER_TO_FRONT brings an existing instance of the options activity forward
                // instead of stacking a new one.
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            discoveryDashboardSearchOptionsActivityResultLauncher.launch(intent)
            nonNullActivity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
        }
    }

    /**
     * Registered as a property initializer, i.e. during construction, which satisfies the Activity
     * Result API rule that launchers be registered before the fragment is created.
     */
    private val discoveryDashboardSearchOptionsActivityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result?.resultCode == Activity.RESULT_OK) {
                // Both lists are closed because their content was built from the old filters.
                hideBottomPoisListView()
                hideFullPoisListView()
                // Vehicle type and organisation flag are replaced unconditionally, so a missing
                // extra resets them to null and false.
                val newSelectedSearchArea =
                    (result.data?.getParcelableExtra<Place>("ARGUMENT_SELECTED_SEARCH_AREA") as? Place)
                selectedVehicleType =
                    result.data?.getStringExtra("ARGUMENT_SELECTED_VEHICLE_TYPE")
                selectedFilterByOrganizationsState =
                    result.data?.getBooleanExtra("ARGUMENT_SELECTED_FILTER_BY_ORGANIZATIONS", false) ?: false
                // A new, different area moves the camera and relies on the idle listener for the
                // reload; a null or unchanged area reloads the current region at once. Example:
                // picking the same Place again goes to the else branch and only reloads with the
                // new vehicle type.
                val isNewSelectedSearchAreaNotNull = newSelectedSearchArea != null
                val isNewSelectedSearchAreaSameAsPrevious = newSelectedSearchArea == selectedSearchArea
                // The camera is animated to a box of DEFAULT_REGION_SPAN_METERS around the place
                // with 64 dp padding over 200 ms; a place without latLng skips the move but still
                // updates the texts.
                if (isNewSelectedSearchAreaNotNull && isNewSelectedSearchAreaSameAsPrevious.not()) {
                    selectedSearchArea = newSelectedSearchArea
                    newSelectedSearchArea?.let { nonNullNewSelectedSearchArea ->
                        nonNullNewSelectedSearchArea.latLng?.let { nonNullNewSelectedLatLng ->
                            LocationManagerHelper.getLocationBoundAroundLocation(
                                LatLng(
                                    nonNullNewSelectedLatLng.latitude,
                                    nonNullNewSelectedLatLng.longitude
                                ), DEFAULT_REGION_SPAN_METERS
                            )?.let { locationBounds ->
                                googleMap.animateCamera(
                                    CameraUpdateFactory.newLatLngBounds(
                                        locationBounds,
                                        PrintHelper.dpToPx(64)
                                    ), 200, null
                                )
                            }
                        }
                    }
                    updateSearchCriteriaTexts(
                        selectedVehicleType,
                        selectedSearchArea,
                        selectedFilterByOrganizationsState
                    )
                } else {
                    // No camera move happens on this path, so the load has to be started directly.
                    val currentLatLngBounds = googleMap.projection.visibleRegion.latLngBounds
                    loadPOIsForRegion(currentLatLngBounds)
                    selectedSearchArea = newSelectedSearchArea // always update so remove area selection in case it is null
                    updateSearchCriteriaTexts(
                        selectedVehicleType,
                        selectedSearchArea,
                        selectedFilterByOrganizationsState
                    )
                }
            }
        }

    /**
     * Builds the search bar texts: the title is the vehicle type label or a generic title, and the
     * second line is the area's location string or a " - " joined summary. Example: no vehicle
     * type, no area, organisation filter on gives all types - organisation - map area, each part
     * taken from its string resource.
     */
    private fun updateSearchCriteriaTexts(
        vehicleType: String?,
        searchArea: Place?,
        filterByOrganizations: Boolean = false
    ) {
        // Without an attached context no text is changed.
        context?.let { nonNullContext ->
            if (vehicleType != null) {
                binding?.searchTitle?.text = CustomTextProvider.vehicleType(
                    nonNullContext,
                    vehicleType
                )
            } else {
                binding?.searchTitle?.text =
                    nonNullContext.getString(R.string.discovery_dashboard_vehicle_search_title)
            }
            // A selected area replaces the whole summary line, so the vehicle and organisation
            // parts are not shown alongside it.
            if (searchArea != null) {
                binding?.searchMoreInfo?.text = PrintHelper.locationStringFromPlace(searchArea)
            } else {
                val infoStringBuilder = StringBuilder()
                if (vehicleType == null) {
                    infoStringBuilder.append(nonNullContext.getString(R.string.discovery_dashboard_search_all_vehicle_types_title))
                        .append(" - ")
                }
                if (filterByOrganizations) {
                    infoStringBuilder.append(nonNullContext.getString(R.string.discovery_dashboard_search_organization_title))
                        .append(" - ")
                }
                infoStringBuilder.append(nonNullContext.getString(R.string.discovery_dashboard_search_area_map_title))
                binding?.searchMoreInfo?.text = infoStringBuilder.toString()
            }
        }
    }

    /**
     * MissingPermission is suppressed because isMyLocationEnabled is set only in the branch that
     * has checked the fine location permission. configureMap runs again from
     * onLocationPermissionGranted, which re-registers every listener and reapplies the start
     * camera.
     */
    @SuppressLint("MissingPermission")
    private fun configureMap() {
        binding?.mapView?.getMapAsync { googleMapRef ->
            googleMap = googleMapRef

            // Everything below is skipped if the fragment has lost its context by the time the map
            // is ready.
            context?.let { nonNullContext ->
                // getting last camera position variables
                lastCameraPosition = googleMap.cameraPosition

                // setting map settings
                googleMap.uiSettings.isMapToolbarEnabled = false
                googleMap.uiSettings.isMyLocationButtonEnabled = false
                googleMap.uiSettings.isRotateGesturesEnabled = false
                googleMap.uiSettings.isTiltGesturesEnabled = false
                googleMap.uiSettings.isCompassEnabled = false

                // custom map design
                MapHelper.setStyleOnMap(nonNullContext, googleMap, R.raw.map_style_json_colored)

                // setting listeners of map
                googleMap.setOnCameraMoveListener {
                    // Only frames where the zoom differs from the previous frame restart the
                    // debounce, so a pure pan never sets isZooming. Example: a pinch emits many
                    // zooming frames; each removes the pending task and reposts, so onZoomEnd runs
                    // once, 1000 ms after the last one.
                    val newCameraPosition = googleMap.cameraPosition
                    val newZoom = newCameraPosition.zoom
                    if (newZoom != lastCameraPosition.zoom) {
                        isZooming = true
                        // This also drops an idle reload posted by the idle listener, so zooming
                        // never leaves a stale load for the old region queued.
                        handler.removeCallbacksAndMessages(null)
                        handler.postDelayed({
                            onZoomEnd()
                        }, zoomDelayMillis)
                    }

                    // Updated on every frame, so the zoom comparison is between consecutive
                    // frames, not against where the move started.
                    lastCameraPosition = newCameraPosition
                }

                // A cancelled move clears isZooming, so the next idle event posts its own reload.
                googleMap.setOnCameraMoveCanceledListener {
                    isZooming = false
                }
                googleMap.setOnCameraIdleListener {
                    // The reload reads the visible bounds when the delayed task runs, not when the
                    // camera went idle.
                    if (!isZooming) {
                        handler.postDelayed({
                            val currentLatLngBounds = googleMap.projection.visibleRegion.latLngBounds
                            loadPOIsForRegion(currentLatLngBounds)
                        }, settleDelayMillis)
                    }
                    // Reset after the check, so an idle that follows a zoom is skipped once and
                    // the following pan loads normally.
                    isZooming = false // finished zooming
                }
                // Gestures and default map UI controls clear the chosen area; camera moves made by
                // this class's own moveCamera and animateCamera report REASON_DEVELOPER_ANIMATION
                // under the Maps API and leave it selected.
                googleMap.setOnCameraMoveStartedListener { reason ->
                    when (reason) {
                        GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE,
                        GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION -> {
                            selectedSearchArea = null
                            updateSearchCriteriaTexts(
                                selectedVehicleType,
                                null,
                                selectedFilterByOrganizationsState
                            )
                        }
                    }
                }

                // A passed camera position wins over the default bounds. The overload that takes
                // width and height is used because the plain bounds overload fails if the map view
                // has not been laid out yet.
                if (handlePassedCameraPosition().not()) {
                    MapHelper.getDefaultMapBound(nonNullContext)?.let { defaultBounds ->
                        googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                defaultBounds,
                                PrintHelper.getDisplayWidth(nonNullContext, false),
                                PrintHelper.getDisplayHeight(nonNullContext, false),
                                0
                            )
                        )
                    }
                }

                // Returning true consumes the click, so the map does not show an info window or
                // recentre on the marker by itself.
                googleMap.setOnMarkerClickListener { marker -> // consumes marker click event
                    showBottomPoisListView(marker)
                    true
                }
                // Tapping empty map hides the bottom list with animation and deselects the marker.
                googleMap.setOnMapClickListener {
                    hideBottomPoisListView()
                }
                // Without permission the host activity is asked after a second, but only if it is
                // a DiscoveryDashboardActivity; the outcome arrives through
                // onLocationPermissionGranted or onLocationPermissionDenied. With permission the
                // location layer is enabled and the first fix starts the initial load.
                if (ActivityCompat
                        .checkSelfPermission(
                            nonNullContext,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        (activity as? DiscoveryDashboardActivity)?.checkForLocationPermission()
                    }, 1000)
                } else {
                    googleMap.isMyLocationEnabled = true
                    readOneTimeCurrentLocation(onLocationListener(true))
                }
            }
        }
    }

    /**
     * Returns true only when both cameraPosition and zoom were passed, after moving the camera
     * there. Example: a position without a zoom returns false, so the default bounds or the
     * location-based start are used instead. A true result also makes the initial location
     * callback skip findMostClosePois.
     */
    private fun handlePassedCameraPosition(): Boolean {
        cameraPosition?.let { nonNullCameraPosition ->
            zoom?.let { nonNullZoom ->
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(nonNullCameraPosition, nonNullZoom))
                return true
            }
        }
        return false
    }

    /**
     * Runs from the zoom debounce and loads POIs for the bounds visible at that moment.
     */
    private fun onZoomEnd() {
        val currentLatLngBounds = googleMap.projection.visibleRegion.latLngBounds
        loadPOIsForRegion(currentLatLngBounds)
    }

    /**
     * Deselects first, while the selected marker's tag still exists, because
     * removeLastSelectedMarker needs the tag to rebuild the normal icon. Tags are nulled before
     * removal so no removed marker keeps a POI or group reference, then both arrays are emptied
     * and googleMap.clear removes anything else on the map.
     */
    fun clearMap() {
        removeLastSelectedMarker()
        hideBottomPoisListView(true)
        for (i in 0 until standalonePoiMarkersArray.size()) {
            standalonePoiMarkersArray.valueAt(i)?.tag = null
            standalonePoiMarkersArray.valueAt(i)?.remove()
        }
        standalonePoiMarkersArray.clear()

        for (i in 0 until parkingPoiMarkersArray.size()) {
            parkingPoiMarkersArray.valueAt(i)?.tag = null
            parkingPoiMarkersArray.valueAt(i)?.remove()
        }
        parkingPoiMarkersArray.clear()

        googleMap.clear()
    }

    /**
     * Records the selected marker's identity before the request so the callback can reselect it on
     * the redrawn markers: a POI id for a standalone marker or the Int group id for a parking
     * marker; at most one of the two is non-null.
     */
    private fun loadPOIsForRegion(latLngBounds: LatLngBounds?) {
        context?.let { nonNullContext ->
            val selectedMarkerPoiId = (lastSelectedMarker?.tag as? GraphitiDiscoveryPoi)?.id
            val selectedMarkerParkingId = lastSelectedMarker?.tag as? Int
            showProgress()
            val poisParams = ParamsForGraphitiCallBuilder()
            // The request uses the padded bounds, while PoisCallback below receives the unpadded
            // ones.
            val expandedLatLngBounds = latLngBounds?.expandByDegrees(EXPAND_MAP_REGION_BY_DEGREES) // expanded by fixed blocks(degrees)
            BoundingBox().apply {
                neLat = expandedLatLngBounds?.northeast?.latitude?.toFloat()
                neLng = expandedLatLngBounds?.northeast?.longitude?.toFloat()
                swLat = expandedLatLngBounds?.southwest?.latitude?.toFloat()
                swLng = expandedLatLngBounds?.southwest?.longitude?.toFloat()
            }.run {
                // The bounding box filter is added only when all four corners are present; a null
                // region sends no box filter at all, so the request is limited only by the other
                // filters and the page size.
                if (this.neLat == null || this.neLng == null || this.swLat == null || this.swLng == null) null else this.toJSON()
            }?.let { boundingBoxJson ->
                poisParams.setFilter(
                    "bounding_box",
                    null,
                    boundingBoxJson
                )
            }
            selectedVehicleType?.let { nonNullSelectedVehicleType ->
                poisParams.setFilter(
                    "vehicle_type",
                    null,
                    nonNullSelectedVehicleType
                )
            }
            // When the flag is false no organisation filter is sent, rather than a false one.
            if (selectedFilterByOrganizationsState) {
                poisParams.setFilter(
                    "allow_organization_registration",
                    null,
                    true
                )
            }
            // Asks for one page of mapPoisRequestPageSize results plus a total count statistic.
            poisParams.setPage("size", mapPoisRequestPageSize.toString())
            poisParams.setStats("total", "count")
            Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
                nonNullContext,
                GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
                listOf("discovery", "pois"),
                poisParams.export(),
                PoisCallback(
                    nonNullContext,
                    this@DiscoveryMapFragment,
                    latLngBounds,
                    selectedMarkerPoiId,
                    selectedMarkerParkingId
                )
            )
        }
    }

    /**
     * Markers are drawn only for POIs with lat, lng and id; the id String goes through toInt,
     * which throws NumberFormatException for a non-numeric id. An existing marker for the same id
     * is moved rather than recreated. If the POI was selected before the reload, the selected
     * style is applied through showBottomPoisListView; otherwise the normal icon uses an accent
     * ring for NATIVE POIs and a dark ring for the rest.
     */
    fun setStandalonePoiMapMarker(standalonePoi: GraphitiDiscoveryPoi, lastSelectedPoiId: String?) {
        activity?.let { nonNullActivity ->
            val lat = standalonePoi.lat
            val lng = standalonePoi.lng
            val standalonePoiId = standalonePoi.id?.toInt()
            if (lat != null && lng != null && standalonePoiId != null) {
                val latLng = LatLng(lat.toDouble(), lng.toDouble())
                val marker = standalonePoiMarkersArray.get(standalonePoiId)?.apply {
                    position = latLng
                } ?: googleMap.addMarker(
                    MarkerOptions()
                        .position(latLng)
                        .anchor(0.5f, 0.5f) // center so no overlap when animations in bottom list view occours
                )
                marker?.tag = standalonePoi
                // If the reused marker is still lastSelectedMarker, showBottomPoisListView returns
                // at once and the marker keeps its selected icon.
                if (lastSelectedPoiId != null && standalonePoi.id == lastSelectedPoiId) {
                    marker?.let { nonNullMarker ->
                        showBottomPoisListView(nonNullMarker, true)
                    }
                } else {
                    marker?.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                            MapHelper.getCircularMapIconBitmap(
                                nonNullActivity,
                                R.color.colorPrimary,
                                if (standalonePoi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                CustomGraphicsProvider.vehicleSimpleIcon(
                                    nonNullActivity,
                                    standalonePoi.vehicleType
                                ),
                                R.color.colorTextDark
                            )
                        )
                    )
                }
                standalonePoiMarkersArray.put(standalonePoiId, marker)
            }
        }
    }

    /**
     * Draws one marker per parking group at the first POI's position; a null group id, an empty
     * list or a first POI without coordinates draws nothing. The tag is the group Int, so taps
     * look the group up in groupedParkingPoisMap. A group of one uses that vehicle's icon, larger
     * groups use a parking sign with an optional count.
     */
    fun setParkingPoiMapMarker(
        parkingGroupId: Int?,
        parkingPois: List<GraphitiDiscoveryPoi>,
        lastSelectedParkingId: Int?
    ) {
        parkingGroupId?.let { nonNullGroupId ->
            activity?.let { nonNullActivity ->
                parkingPois.getOrNull(0)?.let { parkingPoi ->
                    val lat = parkingPoi.lat
                    val lng = parkingPoi.lng
                    if (lat != null && lng != null) {
                        val latLng =
                            LatLng(lat.toDouble(), lng.toDouble())
                        val marker =
                            parkingPoiMarkersArray.get(nonNullGroupId)?.apply {
                                position = latLng
                            } ?: googleMap.addMarker(
                                MarkerOptions()
                                    .position(latLng)
                                    .anchor(0.5f, 0.5f) // center so no overlap when animations in bottom list view occours
                            )
                        marker?.tag = nonNullGroupId
                        // Reselection after a reload matches on the group id, since parking
                        // markers carry no single POI.
                        if (lastSelectedParkingId != null && nonNullGroupId == lastSelectedParkingId) {
                            marker?.let { nonNullMarker ->
                                showBottomPoisListView(nonNullMarker, true)
                            }
                        } else {
                            marker?.setIcon(
                                if (parkingPois.size == 1) {
                                    BitmapDescriptorFactory.fromBitmap(
                                        MapHelper.getCircularMapIconBitmap(
                                            nonNullActivity,
                                            R.color.colorPrimary,
                                            if (parkingPoi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                            CustomGraphicsProvider.vehicleSimpleIcon(
                                                nonNullActivity,
                                                parkingPoi.vehicleType
                                            ),
                                            R.color.colorTextDark
                                        )
                                    )
                                } else {
                                    BitmapDescriptorFactory.fromBitmap(
                                        MapHelper.getCircularMapIconBitmap(
                                            nonNullActivity,
                                            R.color.colorPrimary,
                                            if (parkingPoi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                            drawable = ContextCompat.getDrawable(
                                                nonNullActivity,
                                                R.drawable.ic_parking_sign_black_24dp
                                            ),
                                            R.color.colorTextDark,
                                            null,
                                            false,
                                            countNumber = if (isParkingPoisNumberVisible()) parkingPois.size else null
                                        )
                                    )
                                }
                            )
                        }
                        parkingPoiMarkersArray.put(nonNullGroupId, marker)
                    }
                }
            }
        }
    }

    /**
     * True when the stored total is at most the page size. Example: 100 gives true, 101 gives
     * false, and null counts as 0 and gives true.
     */
    private fun isParkingPoisNumberVisible(): Boolean {
        return (lastRequestTotalNumber ?: 0) <= mapPoisRequestPageSize
    }

    /**
     * Does nothing when the marker is already selected. The tag decides the list: a POI gives a
     * one-item list, an Int gives its group from groupedParkingPoisMap, and anything else or an
     * unknown group shows nothing. The unanimated path is used when reselecting after a reload;
     * the animated one fades in while sliding up by the list's own height.
     */
    private fun showBottomPoisListView(marker: Marker, noAnimationNeeded: Boolean = false) {
        if (lastSelectedMarker != marker) {
            val pois: List<GraphitiDiscoveryPoi>? = when (marker.tag) {
                is GraphitiDiscoveryPoi -> {
                    listOf(marker.tag as GraphitiDiscoveryPoi)
                }
                is Int -> {
                    groupedParkingPoisMap[marker.tag as Int]
                }
                else -> {
                    null
                }
            }
            pois?.let { nonNullPois ->
                if (noAnimationNeeded) {
                    reloadPoisListView(nonNullPois)
                    selectMarkerOnMap(marker)
                    binding?.poisListView?.visibility = View.VISIBLE
                } else {
                    // Without a binding the animation is skipped and the marker is not selected.
                    val poisListView = binding?.poisListView ?: return@let
                    val yLength = poisListView.height.toFloat()
                    poisListView.visibility = View.VISIBLE
                    poisListView.bringToFront()
                    val alphaAnimation = ObjectAnimator.ofFloat(poisListView, View.ALPHA, 0f, 1f)
                        .apply {
                            duration = 150L
                        }
                    val slideAnimation =
                        ObjectAnimator.ofFloat(poisListView, View.TRANSLATION_Y, yLength, 0f)
                            .apply {
                                duration = 250L
                                interpolator = AccelerateDecelerateInterpolator()
                            }
                    val animationSet = AnimatorSet()
                    animationSet.playTogether(alphaAnimation, slideAnimation)
                    animationSet.addListener(object : Animator.AnimatorListener {
                        // Content and selection are set when the animation starts, so the list
                        // already holds the new POIs while it slides in.
                        override fun onAnimationStart(p0: Animator) {
                            reloadPoisListView(nonNullPois)
                            selectMarkerOnMap(marker)
                        }

                        override fun onAnimationEnd(p0: Animator) {
                        }

                        override fun onAnimationCancel(p0: Animator) {
                        }

                        override fun onAnimationRepeat(p0: Animator) {
                        }
                    })
                    animationSet.start()
                }
            }
        }
    }

    /**
     * Builds a new adapter for every selection. The PagerSnapHelper is attached only when the
     * current adapter is not a DiscoveryPoisAdapter, i.e. on first use, because attaching a second
     * snap helper to the same RecyclerView throws IllegalStateException.
     */
    private fun reloadPoisListView(pois: List<GraphitiDiscoveryPoi>) {
        context?.let { nonNullContext ->
            binding?.poisListView?.let { nonNullListView ->
                val currentAdapter = nonNullListView.adapter
                if (currentAdapter !is DiscoveryPoisAdapter) {
                    nonNullListView.isNestedScrollingEnabled = false
                    val snapHelper = PagerSnapHelper()
                    snapHelper.attachToRecyclerView(nonNullListView)
                }
                val adapter = DiscoveryPoisAdapter(
                    nonNullContext,
                    pois,
                    getCenterLocation()
                )
                nonNullListView.adapter = adapter
                val layoutManager =
                    LinearLayoutManager(nonNullContext, LinearLayoutManager.HORIZONTAL, false)
                // The adapter receives its own horizontal LinearLayoutManager through
                // applyScrollListener.
                adapter.applyScrollListener(
                    nonNullListView,
                    LinearLayoutManager(nonNullContext, LinearLayoutManager.HORIZONTAL, false)
                )
                // The clicked item is force-unwrapped, so a null POI passed by the adapter would
                // throw.
                adapter.setOnItemClickListener { _, poi ->
                    showDiscoveryPoiDetails(poi!!)
                }
            }
        }
    }

    /**
     * Prefers the selected search area's coordinates, falls back to the last known device
     * location, and returns null when neither exists. Both are converted to the SDK LatLng with
     * Float coordinates before serialising to JSON.
     */
    private fun getCenterLocation(): String? {
        val searchLatLngLocation = selectedSearchArea?.latLng?.let { nonNullSearchLatLngLocation ->
            de.torralix.fleetbutler_sdk.models.LatLng().apply {
                lat = nonNullSearchLatLngLocation.latitude.toFloat()
                lng = nonNullSearchLatLngLocation.longitude.toFloat()
            }
        }
        val sdkLastKnownLocation = lastKnownLocation?.let { nonNullLastKnownLocation ->
            de.torralix.fleetbutler_sdk.models.LatLng().apply {
                lat = nonNullLastKnownLocation.latitude.toFloat()
                lng = nonNullLastKnownLocation.longitude.toFloat()
            }
        }
        return (searchLatLngLocation ?: sdkLastKnownLocation)?.toJSON()
    }

    /**
     * Passes the POI and the user's team ids to the details screen, brought forward with
     * REORDER_TO_FRONT and slid in from the bottom.
     */
    private fun showDiscoveryPoiDetails(graphitiDiscoveryPoi: GraphitiDiscoveryPoi) {
        activity?.let { nonNullActivity ->
            val intent = Intent(nonNullActivity, DiscoveryPoiDetailsActivity::class.java)
            intent.putExtra(
                "ARGUMENT_GRAPHITI_DISCOVERY_POI",
                graphitiDiscoveryPoi
            )
            intent.putIntegerArrayListExtra(
                ARGUMENT_USER_TEAM_IDS,
                userTeamIds
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            nonNullActivity.startActivity(intent)
            nonNullActivity.overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    /**
     * The unanimated path deselects and hides at once; the animated path deselects at the start
     * and sets INVISIBLE only at the end. It runs even when the list is already hidden.
     */
    private fun hideBottomPoisListView(noAnimationNeeded: Boolean = false) {
        if (noAnimationNeeded) {
            removeLastSelectedMarker()
            binding?.poisListView?.visibility = View.INVISIBLE
        } else {
            val poisListView = binding?.poisListView ?: return
            val yLength = poisListView.height.toFloat()
            val alphaAnimation = ObjectAnimator.ofFloat(poisListView, View.ALPHA, 1f, 0f)
                .apply {
                    duration = 150L
                }
            val slideAnimation =
                ObjectAnimator.ofFloat(poisListView, View.TRANSLATION_Y, 0f, yLength).apply {
                    duration = 250L
                    interpolator = AccelerateDecelerateInterpolator()
                }
            val animationSet = AnimatorSet()
            animationSet.playTogether(alphaAnimation, slideAnimation)
            animationSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                    removeLastSelectedMarker()
                }

                override fun onAnimationEnd(p0: Animator) {
                    binding?.poisListView?.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
            animationSet.start()
        }
    }

    /**
     * Slides the full list in from its own height. The adapter is created on first use with the
     * given bounds and filters, together with the divider, scroll listener and empty state; later
     * opens reuse it and only replace its filters.
     */
    private fun showFullPoisListView(latLngBounds: LatLngBounds) {
        context?.let { nonNullContext ->
            val fullPoisLayout = binding?.fullPoisLayout ?: return
            val yLength = fullPoisLayout.height.toFloat()
            fullPoisLayout.visibility = View.VISIBLE
            fullPoisLayout.bringToFront()
            val alphaAnimation = ObjectAnimator.ofFloat(fullPoisLayout, View.ALPHA, 0f, 1f)
                .apply {
                    duration = 150L
                }
            val slideAnimation =
                ObjectAnimator.ofFloat(fullPoisLayout, View.TRANSLATION_Y, yLength, 0f)
                    .apply {
                        duration = 250L
                        interpolator = AccelerateDecelerateInterpolator()
                    }
            val animationSet = AnimatorSet()
            animationSet.playTogether(alphaAnimation, slideAnimation)
            animationSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                    // If the binding is gone the layout still animates in, but the list is left
                    // untouched.
                    val fullPoisListView = binding?.fullPoisListView ?: return
                    fullPoisListView.visibility = View.VISIBLE
                    val currentAdapter = fullPoisListView.adapter
                    val adapter = (currentAdapter as? FullDiscoveryPoisAdapter) ?: run {
                        val newAdapter = FullDiscoveryPoisAdapter(
                            latLngBounds,
                            selectedVehicleType,
                            getCenterLocation(),
                            selectedFilterByOrganizationsState
                        )
                        fullPoisListView.itemAnimator = DefaultItemAnimator()
                        fullPoisListView.adapter = newAdapter
                        val layoutManager = LinearLayoutManager(nonNullContext)
                        fullPoisListView.addItemDecoration(CustomDividerItemDecoration(nonNullContext, layoutManager.orientation))
                        newAdapter.applyScrollListener(fullPoisListView, layoutManager)
                        newAdapter.applyEmptyState(fullPoisListView, binding!!.empty)
                        return@run newAdapter
                    }
                    // Only a reused adapter gets setFilters; a new one was already built with
                    // these values.
                    if (currentAdapter is FullDiscoveryPoisAdapter) adapter.setFilters(nonNullContext, latLngBounds, selectedVehicleType, getCenterLocation(), selectedFilterByOrganizationsState)
                    // Reassigned on each open, replacing the previous click handler.
                    adapter.setOnItemClickListener { _, poi ->
                        showDiscoveryPoiDetails(poi!!)
                    }
                }

                override fun onAnimationEnd(p0: Animator) {
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
            animationSet.start()
        }
    }

    /**
     * Fades and slides the full list layout down, setting INVISIBLE only when the animation ends.
     */
    private fun hideFullPoisListView() {
        val fullPoisLayout = binding?.fullPoisLayout ?: return
        val yLength = fullPoisLayout.height.toFloat()
        val alphaAnimation = ObjectAnimator.ofFloat(fullPoisLayout, View.ALPHA, 1f, 0f)
            .apply {
                duration = 150L
            }
        val slideAnimation =
            ObjectAnimator.ofFloat(fullPoisLayout, View.TRANSLATION_Y, 0f, yLength).apply {
                duration = 250L
                interpolator = AccelerateDecelerateInterpolator()
            }
        val animationSet = AnimatorSet()
        animationSet.playTogether(alphaAnimation, slideAnimation)
        animationSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator) {
            }

            override fun onAnimationEnd(p0: Animator) {
                binding?.fullPoisLayout?.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            override fun onAnimationRepeat(p0: Animator) {
            }
        })
        animationSet.start()
    }

    /**
     * The layout stays VISIBLE until the hide animation ends, so it still counts as visible during
     * that animation.
     */
    private fun isFullPoisLayoutVisible(): Boolean = binding?.fullPoisLayout?.visibility == View.VISIBLE

    /**
     * Skips the swap when the marker is already selected, which would otherwise deselect and
     * reselect the same marker.
     */
    private fun selectMarkerOnMap(marker: Marker) {
        if (lastSelectedMarker == marker) return
        changeMarkerIconToSelected(marker)
    }

    /**
     * Restores the previous selection first. The selected icon uses the relation colour for both
     * background and ring, the primary colour for the symbol, and true for the flag that the
     * normal icons pass as false. The anchor moves to bottom centre so the bitmap's bottom edge
     * sits on the coordinate, and zIndex 1 draws it above unselected markers, which are at 0.
     */
    private fun changeMarkerIconToSelected(marker: Marker) {
        activity?.let { nonNullActivity ->
            removeLastSelectedMarker()
            when (marker.tag) {
                is GraphitiDiscoveryPoi -> {
                    val discoveryPoi = (marker.tag as GraphitiDiscoveryPoi)
                    marker.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                            MapHelper.getCircularMapIconBitmap(
                                nonNullActivity,
                                if (discoveryPoi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                if (discoveryPoi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                CustomGraphicsProvider.vehicleSimpleIcon(
                                    nonNullActivity,
                                    discoveryPoi.vehicleType
                                ),
                                R.color.colorPrimary,
                                null,
                                true
                            )
                        )
                    )
                    marker.setAnchor(0.5f, 1.0f)
                }
                is Int -> {
                    val parkingGroupId = (marker.tag as Int)
                    val parkingPois = groupedParkingPoisMap[parkingGroupId]
                    // If the group is missing from groupedParkingPoisMap, size is null and the
                    // else branch is taken with a null count.
                    val firstParkingPoi = parkingPois?.getOrNull(0)
                    val parkingPoisSize = parkingPois?.size
                    marker.setIcon(
                        if (parkingPoisSize == 1) {
                            BitmapDescriptorFactory.fromBitmap(
                                MapHelper.getCircularMapIconBitmap(
                                    nonNullActivity,
                                    if (firstParkingPoi?.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                    if (firstParkingPoi?.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                    CustomGraphicsProvider.vehicleSimpleIcon(
                                        nonNullActivity,
                                        firstParkingPoi?.vehicleType
                                    ),
                                    R.color.colorPrimary,
                                    null,
                                    true
                                )
                            )
                        } else {
                            BitmapDescriptorFactory.fromBitmap(
                                MapHelper.getCircularMapIconBitmap(
                                    nonNullActivity,
                                    if (firstParkingPoi?.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                    if (firstParkingPoi?.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                    drawable = ContextCompat.getDrawable(
                                        nonNullActivity,
                                        R.drawable.ic_parking_sign_black_24dp
                                    ),
                                    R.color.colorPrimary,
                                    null,
                                    true,
                                    countNumber = if (isParkingPoisNumberVisible()) parkingPoisSize else null,
                                    countNumberColor = if (isParkingPoisNumberVisible() && firstParkingPoi?.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorTextDark else null
                                )
                            )
                        }
                    )
                    marker.setAnchor(0.5f, 1.0f)
                }
            }
            marker.zIndex = 1f
            lastSelectedMarker = marker
        }
    }

    /**
     * Rebuilds the same unselected icon that setStandalonePoiMapMarker and setParkingPoiMapMarker
     * draw, and resets the anchor to centre and zIndex to 0. A marker whose tag is null is left
     * untouched and stays in lastSelectedMarker; nothing happens without an activity.
     */
    private fun removeLastSelectedMarker() {
        activity?.let { nonNullActivity ->
            lastSelectedMarker?.let { nonNullLastSelectedMarker ->
                nonNullLastSelectedMarker.tag?.let { nonNullTag ->
                    when (nonNullTag) {
                        is GraphitiDiscoveryPoi -> {
                            val discoveryPoi = (nonNullTag as GraphitiDiscoveryPoi)
                            nonNullLastSelectedMarker.setIcon(
                                BitmapDescriptorFactory.fromBitmap(
                                    MapHelper.getCircularMapIconBitmap(
                                        nonNullActivity,
                                        R.color.colorPrimary,
                                        if (discoveryPoi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                        CustomGraphicsProvider.vehicleSimpleIcon(
                                            nonNullActivity,
                                            discoveryPoi.vehicleType
                                        ),
                                        R.color.colorTextDark
                                    )
                                )
                            )
                        }
                        is Int -> {
                            val parkingGroupId = (nonNullTag as Int)
                            val parkingPois = groupedParkingPoisMap[parkingGroupId]
                            val firstParkingPoi = parkingPois?.getOrNull(0)
                            // A group no longer in groupedParkingPoisMap gives a null size, which
                            // takes the parking sign branch without a count.
                            val parkingPoisSize = parkingPois?.size
                            nonNullLastSelectedMarker.setIcon(
                                if (parkingPoisSize == 1) {
                                    BitmapDescriptorFactory.fromBitmap(
                                        MapHelper.getCircularMapIconBitmap(
                                            nonNullActivity,
                                            R.color.colorPrimary,
                                            if (firstParkingPoi?.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                            CustomGraphicsProvider.vehicleSimpleIcon(
                                                nonNullActivity,
                                                firstParkingPoi?.vehicleType
                                            ),
                                            R.color.colorTextDark
                                        )
                                    )
                                } else {
                                    BitmapDescriptorFactory.fromBitmap(
                                        MapHelper.getCircularMapIconBitmap(
                                            nonNullActivity,
                                            R.color.colorPrimary,
                                            if (firstParkingPoi?.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) R.color.colorAccent else R.color.colorTextDark,
                                            drawable = ContextCompat.getDrawable(
                                                nonNullActivity,
                                                R.drawable.ic_parking_sign_black_24dp
                                            ),
                                            R.color.colorTextDark,
                                            null,
                                            false,
                                            countNumber = if (isParkingPoisNumberVisible()) parkingPoisSize else null
                                        )
                                    )
                                }
                            )
                        }
                    }
                    nonNullLastSelectedMarker.setAnchor(0.5f, 0.5f)
                    nonNullLastSelectedMarker.zIndex = 0f
                    lastSelectedMarker = null
                }
            }
        }
    }

    /**
     * The list button is hidden together with the spinner; hideProgress only hides the spinner.
     */
    private fun showProgress() {
        binding?.listViewButton?.visibility = View.GONE
        binding?.loadingMapDataProgress?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding?.loadingMapDataProgress?.visibility = View.GONE
    }

    /**
     * Initial load around a location: a center_position filter with the location's JSON, a page of
     * DEFAULT_INITIAL_POIS_LOAD_SIZE and the host activity's global progress.
     * MostClosePoisCallback gets the location as well. A null location or missing context sends
     * nothing.
     */
    private fun findMostClosePois(location: de.torralix.fleetbutler_sdk.models.Location?) {
        context?.let { nonNullContext ->
            location?.let { nonNullLocation ->
                showGlobalProgress()
                val poisParams = ParamsForGraphitiCallBuilder().apply {
                    setFilter(
                        "center_position", null, nonNullLocation.toJSON()
                    )
                    setPage("size", DEFAULT_INITIAL_POIS_LOAD_SIZE)
                }
                Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
                    nonNullContext,
                    GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
                    listOf("discovery", "pois"),
                    poisParams.export(),
                    MostClosePoisCallback(
                        nonNullContext,
                        this@DiscoveryMapFragment,
                        nonNullLocation
                    )
                )
            }
        }
    }

    /**
     * Builds bounds covering every given point plus the centre, when it has both coordinates, and
     * animates the camera there through moveMapToBounds. A null or empty list only calls
     * callback.onCancel. Example: two POIs north and east of the centre give bounds spanning all
     * three points.
     */
    private fun setMapInitialRegion(centerLatLng: de.torralix.fleetbutler_sdk.models.Location?, latLngs: List<LatLng>?, callback: GoogleMap.CancelableCallback? = null) {
        if (latLngs.isNullOrEmpty().not()) {
            val builder = LatLngBounds.Builder()
            var isAnyIncluded = false
            latLngs?.forEach {
                builder.include(it)
                isAnyIncluded = true
            }
            val centerLat = centerLatLng?.lat?.toDouble()
            val centerLng = centerLatLng?.lng?.toDouble()
            if (centerLat != null && centerLng != null) {
                builder.include(LatLng(centerLat, centerLng))
                isAnyIncluded = true
            }
            if (isAnyIncluded) {
                val bounds = builder.build()
                moveMapToBounds(bounds)
            } else {
                callback?.onCancel()
            }
        } else {
            callback?.onCancel()
        }
    }

    /**
     * A non-null value returned by requestSingleUpdate is stored at once; the listener may still
     * deliver a later fix.
     */
    private fun readOneTimeCurrentLocation(listener: LocationManagerHelper.LocationCallback) {
        LocationManagerHelper.requestSingleUpdate(context, listener)?.let {
            lastKnownLocation = it
        }
    }

    /**
     * Every fix updates lastKnownLocation. Nothing else happens when the activity is missing or
     * finishing; otherwise an initial fix starts findMostClosePois unless a passed camera position
     * applies, and a later fix recentres the map on a DEFAULT_REGION_SPAN_METERS box. Timeouts and
     * failures are ignored.
     */
    private fun onLocationListener(isInitialLoad: Boolean = false): LocationManagerHelper.LocationCallback {
        return object : LocationManagerHelper.LocationCallback {
            override fun onNewLocationAvailable(receivedLocation: de.torralix.fleetbutler_sdk.models.Location?) {
                val newAndroidLocation =
                    LocationManagerHelper.getAndroidLocationFromSdkLocation(receivedLocation)
                lastKnownLocation = newAndroidLocation
                if (activity != null && activity?.isFinishing?.not() == true) {
                    if (isInitialLoad) {
                        // handlePassedCameraPosition moves the camera again here when it returns
                        // true.
                        if (handlePassedCameraPosition().not()) {
                            findMostClosePois(receivedLocation)
                        }
                    } else {
                        // A fix that cannot be turned into an Android Location leaves the camera
                        // where it is.
                        if (newAndroidLocation != null) {
                            moveMapToBounds(
                                LocationManagerHelper.getLocationBoundAroundLocation(
                                    LatLng(newAndroidLocation.latitude, newAndroidLocation.longitude),
                                    DEFAULT_REGION_SPAN_METERS
                                )
                            )
                        }
                    }
                }
            }

            override fun onReadLocationTimeout() {
            }

            override fun onReadLocationFailed() {
            }
        }
    }

    /**
     * A null bounds is ignored; otherwise the camera animates with 64 dp padding over 200 ms and
     * no completion callback.
     */
    fun moveMapToBounds(locationBounds: LatLngBounds?) {
        locationBounds ?: return
        googleMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                locationBounds,
                PrintHelper.dpToPx(64)
            ), 200, null
        )
    }

    /**
     * Returns true when the back press was consumed by closing the full list, so the caller should
     * not handle it further.
     */
    fun onBackPressed(): Boolean {
        if (isFullPoisLayoutVisible()) {
            hideFullPoisListView()
            return true
        }
        return false
    }

    /**
     * Reruns the whole map setup, which now takes the permission-granted branch and starts the
     * initial location load.
     */
    fun onLocationPermissionGranted() {
        configureMap()
    }

    /**
     * Without location the map loads POIs for whatever region is visible.
     */
    fun onLocationPermissionDenied() {
        val currentLatLngBounds = googleMap.projection.visibleRegion.latLngBounds
        loadPOIsForRegion(currentLatLngBounds)
    }

    /**
     * MapView requires its host to forward lifecycle events, so onResume, onPause, onDestroy and
     * onLowMemory each pass through to it.
     */
    override fun onResume() {
        super.onResume()
        binding?.mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding?.mapView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding?.mapView?.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding?.mapView?.onLowMemory()
    }

    /**
     * Has an effect only when the host activity is a BaseActivity; hideGlobalProgress follows the
     * same rule.
     */
    private fun showGlobalProgress() {
        (activity as? BaseActivity)?.showGlobalProgress()
    }

    fun hideGlobalProgress() {
        (activity as? BaseActivity)?.dismissGlobalProgress()
    }
}
