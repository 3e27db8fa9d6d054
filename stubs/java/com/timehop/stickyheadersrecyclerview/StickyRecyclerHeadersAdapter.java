// Stand-in for the sticky-headers library (com.timehop.stickyheadersrecyclerview): the registry
// serves it only built against the old support RecyclerView, which this app doesn't have. Only
// the members the app calls are written here, from the call sites.
package com.timehop.stickyheadersrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter whose rows fall into groups, each group headed by one header view. Rows with the same
 * header id that follow each other share a header; a negative id means the row has none.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
