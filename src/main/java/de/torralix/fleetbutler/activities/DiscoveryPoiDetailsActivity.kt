/*
 * Shows one discovery place passed as a parcelable extra. onCreate reads the place before
 * inflating anything, fills the image and labels from the place's vehicle type, name and app
 * relation, and wires the navigate button only when both coordinates exist.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.models.EnumGraphitiDiscoveryPoiAppRelation
import de.torralix.fleetbutler.models.GraphitiDiscoveryPoi

/**
 * The details of a place from the discovery map (ARGUMENT_GRAPHITI_DISCOVERY_POI): its vehicle
 * type, name and provider, and the route to it in a maps app. Without a place it closes at once.
 */
class DiscoveryPoiDetailsActivity : ModalActivity() {

    companion object {
        const val ARGUMENT_GRAPHITI_DISCOVERY_POI = "ARGUMENT_GRAPHITI_DISCOVERY_POI"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setContentView, so a missing place closes the screen without inflating the
        // layout.
        val poi = intent.getParcelableExtra<GraphitiDiscoveryPoi>(ARGUMENT_GRAPHITI_DISCOVERY_POI)
        if (poi == null) {
            overridePendingTransitionAndFinish()
            return
        }
        setContentView(R.layout.activity_discovery_poi_details)
        findViewById<View>(R.id.close_button).setOnClickListener { overridePendingTransitionAndFinish() }

        // A null vehicle type leaves the image and the type label null instead of calling the
        // providers.
        val vehicleType = poi.vehicleType?.toString()
        findViewById<ImageView>(R.id.image).setImageDrawable(vehicleType?.let { CustomGraphicsProvider.vehicleImage(this, it) })
        findViewById<TextView>(R.id.title).text = poi.name
        findViewById<TextView>(R.id.vehicle_type).text = vehicleType?.let { CustomTextProvider.vehicleType(this, it) }
        // Any relation other than NATIVE, null included, shows the external text.
        findViewById<TextView>(R.id.app_relation).text = if (poi.appRelation == EnumGraphitiDiscoveryPoiAppRelation.NATIVE) {
            getString(R.string.discovery_poi_app_relation_native_text)
        } else {
            getString(R.string.discovery_poi_app_relation_external_text)
        }

        // The route is offered only for a place with a position.
        val lat = poi.lat
        val lng = poi.lng
        val navigateButton = findViewById<View>(R.id.navigate_button)
        if (lat != null && lng != null) {
            navigateButton.visibility = View.VISIBLE
            navigateButton.setOnClickListener {
                MapHelper.navigateWithGoogleMaps(this, LatLng(lat.toDouble(), lng.toDouble()), true)
            }
        } else {
            navigateButton.visibility = View.GONE
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_DISCOVERY_POI_DETAILS)
    }
}
