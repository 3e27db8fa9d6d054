package de.torralix.fleetbutler.viewmodels.bookingitemviewmodels

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ItemVehicleFeaturesHighlightsBinding
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.ui.RowItemType
import de.torralix.fleetbutler.viewmodels.ItemViewModel
import de.torralix.fleetbutler_sdk.models.CarFeature

/**
 * The first three features of a vehicle, each with its icon and name. A tap calls onItemClick,
 * which shows all features.
 */
class VehicleFeaturesHighlightsViewModel(val features: List<CarFeature>,
                                         private val onItemClick: () -> Unit) : ItemViewModel {
    override val viewType = RowItemType.VEHICLE_FEATURES_HIGHLIGHTS_ITEM
    override val layoutId: Int
        get() = R.layout.item_vehicle_features_highlights

    override fun setDataBinding(dataBinding: ViewDataBinding) {
        (dataBinding as? ItemVehicleFeaturesHighlightsBinding)?.run {
            bindFeature(features.getOrNull(0), featureOne, featureOneImage, featureOneTitle)
            bindFeature(features.getOrNull(1), featureTwo, featureTwoImage, featureTwoTitle)
            bindFeature(features.getOrNull(2), featureThree, featureThreeImage, featureThreeTitle)
        }
    }

    /**
     * A missing feature leaves its slot empty but keeps its space, so the others stay in place.
     */
    private fun bindFeature(feature: CarFeature?, layout: LinearLayout, image: ImageView, title: TextView) {
        if (feature == null) {
            layout.visibility = View.INVISIBLE
            return
        }
        layout.visibility = View.VISIBLE
        title.text = feature.name
        image.setImageDrawable(null)
        feature.icon?.url?.let { url -> PrintHelper.picture(image.context, url, image, 0, false) }
    }

    fun onClick() {
        onItemClick.invoke()
    }
}
