/*
 * Binds a fixed list of car features, given at construction, to rows of an icon, a name and an
 * optional description. The icon is loaded through PrintHelper.picture from the feature's icon
 * URL, and the row hides the icon view when that URL is missing. The description view is hidden
 * when the text is blank, so a feature may show its name alone.
 */
package de.torralix.fleetbutler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.CarFeature

/**
 * Shows one row per car feature: its icon, name and description.
 */
class CarFeaturesAdapter(
    private val mEntries: List<CarFeature>
) : RecyclerView.Adapter<CarFeaturesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.list_entry_car_feature, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val carFeature = mEntries[position]
        // Null when the feature has no icon or its icon has no url.
        val iconUrl = carFeature.icon?.url
        // Visibilities are set on both branches because holders are recycled.
        if (!iconUrl.isNullOrEmpty()) {
            holder.icon.visibility = View.VISIBLE
            PrintHelper.picture(holder.icon.context, iconUrl, holder.icon)
        } else {
            holder.icon.visibility = View.GONE
        }
        holder.name.text = carFeature.name
        // isNullOrBlank, unlike the icon's isNullOrEmpty check, also hides a description made only
        // of spaces, such as " ".
        if (!carFeature.description.isNullOrBlank()) {
            holder.description.visibility = View.VISIBLE
            holder.description.text = carFeature.description
        } else {
            holder.description.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return mEntries.size
    }

    /**
     * The name goes into the layout's title view and the icon into its image view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val icon: ImageView = itemView.findViewById(R.id.image)
        internal val name: TextView = itemView.findViewById(R.id.title)
        internal val description: TextView = itemView.findViewById(R.id.description)
    }
}
