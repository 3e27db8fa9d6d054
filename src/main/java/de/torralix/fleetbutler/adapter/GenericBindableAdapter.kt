package de.torralix.fleetbutler.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.BR
import de.torralix.fleetbutler.viewmodels.ItemViewModel

/**
 * Shows a list of ItemViewModels, each with its own data-binding layout. Rows are recycled by
 * viewType, and the layout of a viewType is taken from the first item that has it.
 */
class GenericBindableAdapter : RecyclerView.Adapter<GenericBindableAdapter.BindableViewHolder>() {

    private val itemViewModels = mutableListOf<ItemViewModel>()
    private val viewTypeToLayoutId = mutableMapOf<Int, Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            viewTypeToLayoutId[viewType] ?: 0,
            parent,
            false
        )
        return BindableViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BindableViewHolder, position: Int) {
        holder.bind(itemViewModels[position])
    }

    override fun getItemCount(): Int = itemViewModels.size

    override fun getItemViewType(position: Int): Int {
        val item = itemViewModels[position]
        if (!viewTypeToLayoutId.containsKey(item.viewType)) {
            viewTypeToLayoutId[item.viewType] = item.layoutId
        }
        return item.viewType
    }

    /**
     * Replaces all rows.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun reloadItems(items: ArrayList<ItemViewModel>) {
        itemViewModels.clear()
        itemViewModels.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Rebinds the given rows. They are the same instances as in the list, changed in place (e.g.
     * the fuel and distance rows of a booking); items that are not in the list are ignored.
     */
    fun updateItems(items: List<ItemViewModel>?) {
        items?.forEach { item ->
            val index = itemViewModels.indexOf(item)
            if (index != -1) notifyItemChanged(index)
        }
    }

    class BindableViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(itemViewModel: ItemViewModel) {
            binding.setVariable(BR.itemViewModel, itemViewModel)
            itemViewModel.setDataBinding(binding)
            binding.executePendingBindings()
        }
    }
}
