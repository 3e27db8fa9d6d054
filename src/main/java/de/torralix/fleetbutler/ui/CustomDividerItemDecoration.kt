package de.torralix.fleetbutler.ui

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import de.torralix.fleetbutler.R

/**
 * DividerItemDecoration with the app's thin list divider instead of the theme's listDivider.
 */
class CustomDividerItemDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {

    init {
        ContextCompat.getDrawable(context, R.drawable.list_divider_horizontal)?.let { setDrawable(it) }
    }
}
