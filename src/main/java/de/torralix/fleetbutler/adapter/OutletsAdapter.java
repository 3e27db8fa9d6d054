/*
 * Lists the charging outlets of a single page, showing one plug icon per outlet chosen from the
 * outlet's type.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler_sdk.models.ChargingOutlet;

/**
 * Only one entry row type is created here; the loading row hook returns null.
 */
public class OutletsAdapter extends SinglePageAdapter<ChargingOutlet, OutletsAdapter.ViewHolder> {

    public OutletsAdapter() {
        super();
    }

    @Override
    protected ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_outlet, parent, false));
    }

    @Override
    protected void onBindEntryViewHolder(ViewHolder holder, int position) {
        // The context for loading drawables is taken from the row's own image view.
        ChargingOutlet entry = mEntries.get(position);
        Context c = holder.image.getContext();
        // An outlet without a type returns here and shows no image.
        if (entry.type == null) {
            holder.image.setImageDrawable(null);
            return;
        }
        // Each known plug type maps to its own icon; any other type clears the image so a recycled
        // row does not keep the previous outlet's icon.
        switch (entry.type) {
            case SCHUKO:
                holder.image.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.ic_plug_schuko_balck_24dp));
                break;
            case TYP1:
                holder.image.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.ic_plug_type1_black_24dp));
                break;
            case TYP2:
                holder.image.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.ic_plug_type2_balck_24dp));
                break;
            case CCS:
                holder.image.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.ic_plug_ccs_type1_balck_24dp));
                break;
            case CHADEMO:
                holder.image.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.ic_plug_chademo_black_24dp));
                break;
            default:
                holder.image.setImageDrawable(null);
        }
    }

    @Override
    protected ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * Holds only the plug icon view of a row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
        }
    }

}
