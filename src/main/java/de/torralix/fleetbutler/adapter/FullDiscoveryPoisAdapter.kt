/*
 * Feeds a paginated list of discovery POIs from the Graphiti discovery/pois endpoint. Each page
 * request is built from the current map bounds plus the optional vehicle type, organization and
 * centre filters. loadPage reports each page, or the error, to the base class through onSuccess or
 * onFailure. setFilters swaps every filter field and the parsed centre before it reloads, so all
 * later pages use the new filters. Rows reuse DiscoveryPoisAdapter's PoiViewHolder, which receives
 * the centre for showing distances, and a separate loading row is offered.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.BoundingBox
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Pagination
import org.json.JSONObject

/**
 * Every POI of a map region as a list, loaded page by page from discovery/pois with the map's
 * filters (vehicle type, organizations). With a centre (an SDK LatLng as JSON) the POIs come
 * nearest first and show their distance.
 */
class FullDiscoveryPoisAdapter(
    private var latLngBounds: LatLngBounds,
    private var vehicleType: String?,
    private var centerJson: String?,
    private var filterByOrganizations: Boolean
) : PaginatedAdapter<GraphitiDiscoveryPoi, RecyclerView.ViewHolder>() {

    companion object {
        private const val PAGE_SIZE = 20
    }

    /**
     * Parsed from centerJson and kept for binding. It must be parsed again whenever centerJson
     * changes, as setFilters does, or distances would be measured from the old point.
     */
    private var center: LatLng? = DiscoveryPoisAdapter.getCenterLatLng(centerJson)

    /**
     * Takes new filters and loads the list again from its first page.
     */
    fun setFilters(
        context: Context,
        latLngBounds: LatLngBounds,
        vehicleType: String?,
        centerJson: String?,
        filterByOrganizations: Boolean
    ) {
        this.latLngBounds = latLngBounds
        this.vehicleType = vehicleType
        this.centerJson = centerJson
        this.center = DiscoveryPoisAdapter.getCenterLatLng(centerJson)
        this.filterByOrganizations = filterByOrganizations
        // Every field is assigned before reload, so the first new page request already uses the
        // new filters.
        reload(context, false)
    }

    override fun loadPage(context: Context, page: Int) {
        val poisParams = ParamsForGraphitiCallBuilder()
        // The bounds are narrowed from Double to Float for the BoundingBox model.
        val boundingBox = BoundingBox().apply {
            neLat = latLngBounds.northeast.latitude.toFloat()
            neLng = latLngBounds.northeast.longitude.toFloat()
            swLat = latLngBounds.southwest.latitude.toFloat()
            swLng = latLngBounds.southwest.longitude.toFloat()
        }
        poisParams.setFilter("bounding_box", null, boundingBox.toJSON())
        // Optional filters are added only when they are set. With none of them, the query covers
        // every POI inside the box.
        vehicleType?.let { poisParams.setFilter("vehicle_type", null, it) }
        if (filterByOrganizations) {
            poisParams.setFilter("allow_organization_registration", null, true)
        }
        // The raw centre JSON is sent as center_position, while the parsed center is used only on
        // the device to show distances.
        centerJson?.let { poisParams.setFilter("center_position", null, it) }
        poisParams.setPage("size", PAGE_SIZE)
        poisParams.setPage("number", page)
        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>().getGraphitiCallResults(
            context,
            GraphitiGenericArrayResponse(GraphitiDiscoveryPoi::class.java).classType,
            listOf("discovery", "pois"),
            poisParams.export(),
            object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>>(context) {
                override fun success(data: GraphitiGenericArrayResponse<GraphitiDiscoveryPoi>?) {
                    // A null response or null data counts as an empty page, not as a failure.
                    val pois = data?.data.orEmpty()
                    // A full page may have a next one; a shorter page is the last.
                    val pagination = Pagination().apply {
                        currentPage = page
                        // With PAGE_SIZE 20, a full page of 20 on page 3 sets nextPage to 4, and a
                        // page of 7 sets null. A last page of exactly 20 therefore leads to one
                        // more request, which comes back empty.
                        nextPage = if (pois.size >= PAGE_SIZE) page + 1 else null
                    }
                    onSuccess(pois, pagination)
                }

                override fun failure(error: Callback.Error?, errorResponse: JSONObject?) {
                    // The base callback sees the error first, and then the adapter's onFailure
                    // gets the same error and response.
                    super.failure(error, errorResponse)
                    onFailure(context, error, errorResponse)
                }
            }
        )
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return DiscoveryPoisAdapter.PoiViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_discovery_poi, parent, false))
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)) {}
    }

    override fun onBindEntryViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe cast leaves any holder that is not a PoiViewHolder, such as the loading row,
        // unbound. A click passes the view and the POI to the item listener, if one is set.
        val poi = mEntries[position]
        (holder as? DiscoveryPoisAdapter.PoiViewHolder)?.bind(poi, center) { view -> mOnItemClickListener?.onItemClick(view, poi) }
    }
}
