package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.models.EnumGraphitiDiscoveryPoiAppRelation
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi

/**
 * The POIs of one map marker (a single vehicle or the vehicles of one parking), side by side
 * below the map. Each row shows the vehicle type, the POI's name, its provider and, when a centre
 * is known, its distance from the centre (an SDK LatLng as JSON).
 */
class DiscoveryPoisAdapter(
    @Suppress("UNUSED_PARAMETER") context: Context,
    pois: List<GraphitiDiscoveryPoi>,
    centerJson: String?
) : SinglePageAdapter<GraphitiDiscoveryPoi, DiscoveryPoisAdapter.PoiViewHolder>() {

    private val center: LatLng? = getCenterLatLng(centerJson)

    init {
        setEntries(pois)
    }

    class PoiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
        val distance: TextView = view.findViewById(R.id.distance)

        /**
         * Fills the row; a click on it runs onClick.
         */
        fun bind(poi: GraphitiDiscoveryPoi, center: LatLng?, onClick: (View) -> Unit) {
            val context = itemView.context
            val vehicleType = poi.vehicleType?.toString()
            image.setImageDrawable(vehicleType?.let { CustomGraphicsProvider.vehicleImage(context, it) })
            title.text = poi.name ?: vehicleType?.let { CustomTextProvider.vehicleType(context, it) }
            subtitle.text = if (poi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) {
                context.getString(R.string.discovery_poi_app_relation_native_text)
            } else {
                context.getString(R.string.discovery_poi_app_relation_external_text)
            }
            val distanceText = getDistanceText(context, poi, center)
            distance.text = distanceText
            distance.visibility = if (distanceText != null) View.VISIBLE else View.GONE
            itemView.setOnClickListener(onClick)
        }
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): PoiViewHolder {
        return PoiViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_entry_discovery_poi, parent, false))
    }

    /**
     * All POIs of a marker are there at once, so there is no loading row.
     */
    override fun onCreateLoadingViewHolder(parent: ViewGroup): PoiViewHolder? = null

    override fun onBindEntryViewHolder(holder: PoiViewHolder, position: Int) {
        val poi = mEntries[position]
        holder.bind(poi, center) { view -> mOnItemClickListener?.onItemClick(view, poi) }
    }

    companion object {
        /**
         * Null for null or unreadable JSON and for a centre without both coordinates.
         */
        @JvmStatic
        fun getCenterLatLng(centerJson: String?): LatLng? {
            val center = de.torralix.fleetbutler_sdk.models.LatLng.fromJSON(centerJson) ?: return null
            val lat = center.lat ?: return null
            val lng = center.lng ?: return null
            return LatLng(lat.toDouble(), lng.toDouble())
        }

        /**
         * The distance from the centre to the POI, in metres below one kilometre (e.g. "350 m"),
         * else in kilometres with one decimal ("1.2 km"). Null without a centre or position.
         */
        @JvmStatic
        fun getDistanceText(context: Context, poi: GraphitiDiscoveryPoi, center: LatLng?): String? {
            val lat = poi.lat ?: return null
            val lng = poi.lng ?: return null
            center ?: return null
            val meters = SphericalUtil.computeDistanceBetween(center, LatLng(lat.toDouble(), lng.toDouble()))
            return if (meters < 1000) {
                context.getString(R.string.discovery_poi_distance_meters, meters.toInt())
            } else {
                context.getString(R.string.discovery_poi_distance_kilometers, meters / 1000)
            }
        }
    }
}
