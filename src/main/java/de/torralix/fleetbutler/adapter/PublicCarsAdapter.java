/*
 * Lists public cars in a RecyclerView, inflating list_entry_public_car for each entry and loading
 * each car's image URL through PrintHelper.picture. SinglePageAdapter holds mEntries and calls
 * these create and bind hooks; if numberOfMoreVehicles is positive, the last row shows a count
 * label instead of a picture.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.models.PublicCar;

public class PublicCarsAdapter extends SinglePageAdapter<PublicCar, PublicCarsAdapter.ViewHolder> {

    /**
     * Set this before binding; zero or less keeps every row a picture row.
     */
    public int numberOfMoreVehicles = 0;

    @Override
    protected ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_entry_public_car, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    protected void onBindEntryViewHolder(ViewHolder holder, int position) {
        Context context = holder.image.getContext();
        // With 5 entries and numberOfMoreVehicles 3, position 4 shows the label filled with "3"
        // instead of its car.
        if(position == mEntries.size() - 1 && numberOfMoreVehicles > 0){
            holder.image.setVisibility(View.GONE);
            holder.moreVehiclesLabel.setVisibility(View.VISIBLE);
            holder.moreVehiclesLabel.setText(context.getString(R.string.search_teams_more_vehicles_available_label, Integer.toString(numberOfMoreVehicles)));
        } else {
            PublicCar car = mEntries.get(position);
            // Both visibilities are set because a recycled holder may come from the label row.
            holder.moreVehiclesLabel.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            if(car.image != null && car.image.url != null) {
                PrintHelper.picture(context, car.image.url, holder.image, 0, false);
            } else {
                // Clears a picture left over from an earlier binding of this holder.
                holder.image.setImageDrawable(null);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView moreVehiclesLabel;

        ViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            moreVehiclesLabel = view.findViewById(R.id.more_vehicles_label);
        }
    }
}
