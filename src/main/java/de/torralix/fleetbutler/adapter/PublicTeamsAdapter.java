package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.EnumTeamSearchSort;
import de.torralix.fleetbutler_sdk.models.PublicTeam;
import de.torralix.fleetbutler_sdk.models.SearchTeamsResponse;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The public teams around a reference point, one row per team with its name and, when sorted by
 * distance, how far its nearest station is. The swipe-to-refresh layout shows while a page loads.
 */
public class PublicTeamsAdapter extends PaginatedAdapter<PublicTeam, RecyclerView.ViewHolder> {

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private LatLng mReferenceLocation;
    private boolean mByDistance;

    /**
     * @param referenceLocation the point the search is around; may be null, then teams come by name
     * @param swipeRefreshLayout refreshes while a page loads; may be null
     * @param byDistance         sort by distance from the reference point, else by name
     * @param isLoggedInMode     the list is opened by a signed-in user; the search is the same
     *                           either way, as it is public
     */
    public PublicTeamsAdapter(LatLng referenceLocation, SwipeRefreshLayout swipeRefreshLayout, boolean byDistance, boolean isLoggedInMode) {
        super();
        mReferenceLocation = referenceLocation;
        mSwipeRefreshLayout = swipeRefreshLayout;
        mByDistance = byDistance;
    }

    /**
     * Takes effect with the next reload.
     */
    public void setFilters(LatLng referenceLocation, boolean byDistance) {
        mReferenceLocation = referenceLocation;
        mByDistance = byDistance;
    }

    @Override
    protected void loadPage(final Context context, int page) {
        Api.ParamsForSearchTeamsBuilder params = new Api.ParamsForSearchTeamsBuilder()
                .setSort(mByDistance && mReferenceLocation != null ? EnumTeamSearchSort.DISTANCE : EnumTeamSearchSort.NAME)
                .setPage(page);
        if (mReferenceLocation != null) {
            params.setLat(mReferenceLocation.latitude).setLng(mReferenceLocation.longitude);
        }
        setRefreshing(true);
        Api.getInstance().searchTeams(context, params, new BasicCallback<SearchTeamsResponse>(context) {
            @Override
            public void success(SearchTeamsResponse searchTeamsResponse) {
                super.success(searchTeamsResponse);
                setRefreshing(false);
                PublicTeamsAdapter.this.onSuccess(searchTeamsResponse.teams, searchTeamsResponse.pagination);
            }

            @Override
            public void failure(Callback.Error error, JSONObject response) {
                super.failure(error, response);
                setRefreshing(false);
                PublicTeamsAdapter.this.onFailure(context, error, response);
            }
        });
    }

    private void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_title_subtitle, parent, false);
        return new PublicTeamViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_loading, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindEntryViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PublicTeamViewHolder holder = (PublicTeamViewHolder) viewHolder;
        PublicTeam team = mEntries.get(position);
        holder.title.setText(team.name);
        if (mByDistance && team.distance != null) {
            String km = String.format(Locale.getDefault(), "%.1f", team.distance / 1000);
            holder.subtitle.setText(holder.itemView.getContext().getString(R.string.search_teams_distance_label, km));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, team);
            }
        });
    }

    static class PublicTeamViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        PublicTeamViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            subtitle = v.findViewById(R.id.subtitle);
        }
    }
}
