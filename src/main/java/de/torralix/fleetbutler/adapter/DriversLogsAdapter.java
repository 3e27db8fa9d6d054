/*
 * Loads the drivers' logs of one booking through the Graphiti API, filtered by the booking's id,
 * sorted by their from field and PAGE_SIZE to a page, and hands each page to PaginatedAdapter
 * through onSuccess or onFailure. The response carries no pagination of its own, so loadPage
 * builds one from the page's size. Binding turns a log's start and end, its route and mileage, and
 * its kind into the row's three text views, and hooks the row up to the click and context menu
 * listeners.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.GraphitiBasicCallback;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse;
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.DriversLog;
import de.torralix.fleetbutler_sdk.models.EnumDriversLogKind;
import de.torralix.fleetbutler_sdk.models.Pagination;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Lists the drivers' logs of one booking page by page, oldest first. Each row shows the trip's
 * time, its route and distance, and its kind (with the purpose of a business trip); an incomplete
 * log asks for its kind instead. Every row carries its DriversLog as tag under drivers_log_kind
 * and opens the context menu of the listener set with setOnCreateContextMenuListener.
 */
public class DriversLogsAdapter extends PaginatedAdapter<DriversLog, RecyclerView.ViewHolder> {

    /**
     * Sent as the page size of each request and compared with the number of logs that come back,
     * to decide whether another page exists.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * May be null, or lack an id; loadPage then reports an empty page instead of calling the
     * server.
     */
    private final Booking mBooking;

    public DriversLogsAdapter(Booking booking) {
        super();
        mBooking = booking;
    }

    static class EntryViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView description;
        final TextView kind;

        EntryViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            description = itemView.findViewById(R.id.description);
            kind = itemView.findViewById(R.id.drivers_log_kind);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Without a booking id there is nothing to list: the page comes back empty.
     */
    @Override
    protected void loadPage(final Context context, final int page) {
        if (mBooking == null || mBooking.id == null) {
            onSuccess(Collections.emptyList(), null);
            return;
        }
        ParamsForGraphitiCallBuilder builder = new ParamsForGraphitiCallBuilder();
        builder.setFilter("booking_id", null, mBooking.id);
        builder.setPage("size", PAGE_SIZE);
        builder.setPage("number", page);
        builder.setSort("from", false);
        // The resource name drivers_logs picks what is queried, and the class type passed here is
        // derived from DriversLog.class.
        new Api.GraphitiApi<GraphitiGenericArrayResponse<DriversLog>>().getGraphitiCallResults(context, new GraphitiGenericArrayResponse<>(DriversLog.class).getClassType(),
                Collections.singletonList("drivers_logs"), builder.export(),
                new GraphitiBasicCallback<GraphitiGenericArrayResponse<DriversLog>>(context) {
                    @Override
                    public void success(GraphitiGenericArrayResponse<DriversLog> response) {
                        // Only a full page can have a next one.
                        Pagination pagination = null;
                        // With 50 logs on page 3, currentPage is 3 and nextPage 4. With 49 logs,
                        // or null data, pagination stays null and no next page is passed. A last
                        // page of exactly 50 still announces a next page.
                        if (response.data != null && response.data.size() >= PAGE_SIZE) {
                            pagination = new Pagination();
                            pagination.currentPage = page;
                            pagination.nextPage = page + 1;
                        }
                        DriversLogsAdapter.this.onSuccess(response.data, pagination);
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject response) {
                        super.failure(error, response);
                        // The context given to loadPage is passed on for the error handling.
                        DriversLogsAdapter.this.onFailure(context, error, response);
                    }
                });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
        return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_drivers_log, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_loading, parent, false));
    }

    @Override
    protected void onBindEntryViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on entry positions getting holders from onCreateEntryViewHolder, which
        // only makes EntryViewHolder.
        final EntryViewHolder entryHolder = (EntryViewHolder) holder;
        final DriversLog driversLog = mEntries.get(position);
        final Context context = holder.itemView.getContext();

        String date = PrintHelper.getDateTimeString(driversLog.from);
        final String until = PrintHelper.getTimeString(driversLog.until);
        // If either string is null, date keeps the start's string alone, which may itself be null.
        if (date != null && until != null) {
            date = date + " – " + until;
        }
        entryHolder.date.setText(date);

        // Route and distance, as far as they are known.
        final String distance = PrintHelper.mileage(context, driversLog.distance);
        // Route alone, distance alone, or both joined by " · ". When neither is known, description
        // stays null and the view is hidden.
        String description = driversLog.route;
        if (distance != null) {
            description = description != null ? description + " · " + distance : distance;
        }
        entryHolder.description.setVisibility(description != null ? View.VISIBLE : View.GONE);
        entryHolder.description.setText(description);

        // Every view is set on every bind, since rows are recycled.
        if (Boolean.TRUE.equals(driversLog.incomplete) || driversLog.kind == null) {
            // An incomplete log, or one without a kind, shows a red prompt to choose the type in
            // place of a kind.
            entryHolder.kind.setText(R.string.drivers_logs_choose_type_title);
            entryHolder.kind.setTextColor(ContextCompat.getColor(context, R.color.colorPerfectRed));
        } else {
            String kind = context.getString(getKindName(driversLog.kind));
            // Only business trips add their purpose, giving the kind's name, then ": ", then the
            // purpose.
            if (driversLog.kind == EnumDriversLogKind.OFFICIAL && driversLog.purpose != null) {
                kind = kind + ": " + driversLog.purpose;
            }
            entryHolder.kind.setText(kind);
            entryHolder.kind.setTextColor(ContextCompat.getColor(context, R.color.colorTextDark));
        }

        // A context menu listener gets only the view, so it can read the log back from this tag.
        holder.itemView.setTag(R.id.drivers_log_kind, driversLog);
        holder.itemView.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, driversLog);
            }
        });
    }

    /**
     * Maps a kind to its string resource; PERSONAL, and any value not listed, gets the personal
     * label. The only caller here reaches it only with a non-null kind.
     */
    private static int getKindName(EnumDriversLogKind kind) {
        switch (kind) {
            case OFFICIAL:
                return R.string.drivers_log_kind_official;
            case DRIVE_HOME:
                return R.string.drivers_log_kind_drive_home;
            case PERSONAL:
            default:
                return R.string.drivers_log_kind_personal;
        }
    }
}
