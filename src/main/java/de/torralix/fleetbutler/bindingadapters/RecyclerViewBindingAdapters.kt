/*
 * Data binding adapters that fill a RecyclerView from item view models and load images from URLs.
 * Both list adapters use getOrCreateAdapter, so a RecyclerView gets a GenericBindableAdapter on
 * its first binding and keeps it afterwards. They differ only in whether a fresh copy goes to
 * reloadItems or the list goes to updateItems as given.
 */
package de.torralix.fleetbutler.bindingadapters

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.adapter.GenericBindableAdapter
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.viewmodels.ItemViewModel

@BindingAdapter("itemViewModels")
fun bindItemViewModels(recyclerView: RecyclerView, itemViewModels: List<ItemViewModel>?) {
    val adapter = recyclerView.getOrCreateAdapter()
    // A null list is passed on as an empty copy rather than skipped.
    adapter.reloadItems(ArrayList(itemViewModels ?: arrayListOf()))
}

@BindingAdapter("carStateItemViewModels")
fun bindCarStateItemViewModels(recyclerView: RecyclerView, itemViewModels: List<ItemViewModel>?) {
    val adapter = recyclerView.getOrCreateAdapter()
    adapter.updateItems(itemViewModels)
}

@BindingAdapter("imageFromUrl")
fun bindImageFromUrl(view: ImageView, imageUrl: String?) {
    // A null or empty URL leaves the view as it is, including any image it already shows.
    if (!imageUrl.isNullOrEmpty()) {
        PrintHelper.picture(view.context, imageUrl, view, padding = 0, skipCache = false)
    }
}

private fun RecyclerView.getOrCreateAdapter(): GenericBindableAdapter {
    val existingAdapter = this.adapter
    // Any other adapter type already set on the view is replaced, not wrapped.
    if (existingAdapter == null || existingAdapter !is GenericBindableAdapter) {
        val adapter = GenericBindableAdapter()
        this.adapter = adapter
        return adapter
    }
    return existingAdapter
}
