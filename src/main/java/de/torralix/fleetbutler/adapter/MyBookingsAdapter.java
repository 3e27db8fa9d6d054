/*
 * Shows the user's bookings as a paged timeline list, fetching 50 bookings per request with their
 * car and team included. The request is narrowed by the chosen state and driver-log filters and by
 * the selected team. reload resets the page counter, and loadPage advances it and passes results
 * or errors to the base class through onSuccess and onFailure. Binding the loading row anywhere
 * but the top calls loadMore for the next page. Cancelled and expired bookings get a compact row,
 * and the others get a full row with price and open driver-log warnings. An empty list shows an
 * error, filter or intro message whose button reports back through OnActionsListener.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.GraphitiBasicCallback;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler.models.GraphitiBooking;
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse;
import de.torralix.fleetbutler.models.GraphitiVehicle;
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;
import de.torralix.fleetbutler_sdk.models.EnumSharingSchema;
import de.torralix.fleetbutler_sdk.models.Pagination;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;

public class MyBookingsAdapter extends PaginatedAdapter<GraphitiBooking, RecyclerView.ViewHolder> {

    /**
     * Used both to build the request filters and to choose the empty-state text; a non-empty list
     * counts as filtered even if none of its items are in the two categories loadPage reads.
     */
    private ArrayList<FilterSettingsItem> mBookingFilters;
    /**
     * Page number of the last request, starting at 0 so the first loadPage after a reload asks for
     * page 1.
     */
    private int mCurrentPage = 0;
    private OnActionsListener mListener;
    /**
     * The five colours are resolved once in the constructor; if it gets a null context they keep
     * the value 0.
     */
    private int mActiveColor;
    private int mLineColor;
    private int mPrimaryColor;
    private int mGrayColor;
    private int mBlackColor;
    private Team mSelectedTeam;

    /**
     * A null context returns before anything is stored, so filters, listener, selected team and
     * all colours stay at their defaults.
     */
    public MyBookingsAdapter(Context context, ArrayList<FilterSettingsItem> bookingFilters, OnActionsListener listener, Team selectedTeam) {
        super();
        if (context == null) {
            return;
        }
        this.mBookingFilters = bookingFilters;
        mListener = listener;
        mActiveColor = ContextCompat.getColor(context, R.color.colorWhiteLabelMyBookingsActiveDot);
        mLineColor = ContextCompat.getColor(context, R.color.colorWhiteLabelMyBookingsLine);
        mPrimaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mGrayColor = ContextCompat.getColor(context, R.color.colorLightGray);
        mBlackColor = ContextCompat.getColor(context, R.color.colorTextDark);
        mSelectedTeam = selectedTeam;
    }

    /**
     * The new filters take effect only on the next loadPage; rows already loaded are not refetched
     * here.
     */
    public void setBookingFilters(ArrayList<FilterSettingsItem> bookingFilters) {
        mBookingFilters = bookingFilters;
    }

    public void setSelectedTeam(Team selectedTeam) {
        mSelectedTeam = selectedTeam;
    }

    @Override
    public void reload(final Context context, boolean disableSwipeRefresh) {
        mCurrentPage = 0;
        super.reload(context, disableSwipeRefresh);
    }

    @Override
    protected void loadPage(final Context context, int page) {
        mCurrentPage++;
        ParamsForGraphitiCallBuilder builder = new ParamsForGraphitiCallBuilder();
        // Sparse field sets keep each booking, car and team down to the attributes the binders
        // read; team sharing_schema is what shouldNotLetBookingClickable needs.
        builder.setFields("bookings", Arrays.asList("id", "from", "until", "started_at", "ended_at", "state", "team_id"));
        builder.setInclude(Arrays.asList("car", "team"));
        builder.setFields("cars", Arrays.asList("id", "license", "image", "label"));
        builder.setFields("teams", Arrays.asList("id", "sharing_schema"));
        builder.setExtraFields("bookings", Arrays.asList("pricing", "incomplete_drivers_log_count", "started_at_or_from"));
        if (mBookingFilters != null && !mBookingFilters.isEmpty()) {
            // All selected names in the booking-state category are sent together as one state
            // filter, for example two selected states give a list of two names.
            ArrayList<String> filterList = FilterSettingsItem.getFilterNamesList(mBookingFilters, EnumFilterSettingsCategory.BOOKING_STATE);
            if (!filterList.isEmpty()) {
                builder.setFilter("state", null, filterList);
            }
            // Any selected item in the driver-log category turns on a single boolean filter; the
            // item names themselves are not sent.
            filterList = FilterSettingsItem.getFilterNamesList(mBookingFilters, EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS);
            if (!filterList.isEmpty()) {
                builder.setFilter("with_incomplete_drivers_logs", null, true);
            }
        }
        if (mSelectedTeam != null && mSelectedTeam.id != null) {
            builder.setFilter("team_id", null, mSelectedTeam.id);
        }
        // Example: after a reload the first call sends size 50 and number 1, and the next loadMore
        // sends number 2.
        builder.setPage("size", 50);
        builder.setPage("number", mCurrentPage);
        builder.setSort("started_at", true);
        new Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiBooking>>().getGraphitiCallResults(context, new GraphitiGenericArrayResponse(GraphitiBooking.class).getClassType(),
                Collections.singletonList("bookings"), builder.export(),
                new GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiBooking>>(context) {
                    @Override
                    public void success(GraphitiGenericArrayResponse<GraphitiBooking> response) {
                        // An empty or null data list leaves pagination null; a non-empty one
                        // reports the current page and the next page as current plus one.
                        Pagination pagination = null;
                        if (response.data != null && !response.data.isEmpty()) {
                            pagination = new Pagination();
                            pagination.currentPage = mCurrentPage;
                            pagination.nextPage = mCurrentPage + 1;
                            for (GraphitiBooking entry : response.data) {
                                // For each booking the server now reports as finished, the locally
                                // kept finishing state for that id is cleared through
                                // BookingHelper.
                                if (BookingHelper.isFinished(entry.state)) {
                                    BookingHelper.removeIsFinishingBookingState(context, entry.id);
                                }
                            }
                        }
                        MyBookingsAdapter.this.onSuccess(response.data, pagination);
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject response) {
                        // The base callback's own failure handling runs first, then the adapter's
                        // failure path receives the context, error and body.
                        super.failure(error, response);
                        MyBookingsAdapter.this.onFailure(context, error, response);
                    }
                });
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // 0 = entry, 1 = loading, 2 = small entry for cancelled/expired bookings
        if (viewType == 0) {
            // A booking without a state is treated as cancelled, so it gets the compact row.
            EnumBookingState state = EnumBookingState.CANCELLED;
            GraphitiBooking book = mEntries.get(position);
            if (book.state != null) {
                state = book.state;
            }
            // Example: an entry whose state is EXPIRED is reported as type 2 even though the base
            // class said 0, so it is created and bound as a SmallEntryViewHolder.
            if (state == EnumBookingState.CANCELLED || state == EnumBookingState.EXPIRED) {
                return 2;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type falls through and returns null.
        switch (viewType) {
            case 0:
                return onCreateBigEntryViewHolder(parent);
            case 1:
                return onCreateLoadingViewHolder(parent);
            case 2:
                return onCreateSmallEntryViewHolder(parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                // The loading row at position 0 does not call loadMore, so a further page is
                // requested only when the loading row comes after entries.
                if (position != 0) {
                    loadMore(holder.itemView.getContext());
                }
                break;
            case 0:
                // The casts hold because onCreateViewHolder built each holder from the same type
                // value returned by getItemViewType.
                onBindBigEntryViewHolder((BigEntryViewHolder) holder, position);
                break;
            case 2:
                onBindSmallEntryViewHolder((SmallEntryViewHolder) holder, position);
                break;
        }
    }

    private RecyclerView.ViewHolder onCreateBigEntryViewHolder(ViewGroup parent) {
        return new BigEntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_my_booking, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        return new BigEntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_loading, parent, false));
    }

    private RecyclerView.ViewHolder onCreateSmallEntryViewHolder(ViewGroup parent) {
        return new SmallEntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_my_booking_small, parent, false));
    }

    private void onBindBigEntryViewHolder(BigEntryViewHolder holder, int position) {
        GraphitiBooking entry = mEntries.get(position);
        GraphitiVehicle v = entry.vehicle;
        Context c = holder.title.getContext();

        // Defaults are set first because holders are recycled and would otherwise keep the
        // previous row's colours.
        holder.timeLineTop.setBackgroundColor(mLineColor);
        holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
        holder.timeLineBottom.setBackgroundColor(mLineColor);
        // The first row gets a primary top segment and the last row a primary bottom segment.
        // Example with two entries: row 0 has primary top and line bottom, row 1 has line top and
        // primary bottom.
        if (position == 0) {
            holder.timeLineTop.setBackgroundColor(mPrimaryColor);
            holder.timeLineBottom.setBackgroundColor(mLineColor);
        }
        if (position == mEntries.size() - 1) {
            holder.timeLineTop.setBackgroundColor(mLineColor);
            holder.timeLineBottom.setBackgroundColor(mPrimaryColor);
        }
        // This check comes after the other two on purpose; a single entry is both first and last,
        // and only this block gives it primary on both segments.
        if (mEntries.size() == 1) {
            holder.timeLineTop.setBackgroundColor(mPrimaryColor);
            holder.timeLineBottom.setBackgroundColor(mPrimaryColor);
        }

        holder.imageFrame.setVisibility(View.VISIBLE);
        if (v != null) {
            // The picture is loaded only when the vehicle has an image URL; otherwise the
            // ImageView is not touched.
            if (v.image != null && v.image.url != null) {
                PrintHelper.picture(holder.image.getContext(), v.image.url, holder.image, 0, false);
            }
            holder.title.setText(v.label);
            holder.license.setText(v.license);
        }

        // The start falls back to the planned from time when startedAtOrFrom is missing, and the
        // end falls back to until when the booking has not ended.
        String dateStart = PrintHelper.getDateTimeString(entry.startedAtOrFrom != null ? entry.startedAtOrFrom : entry.from);
        String dateEnd = PrintHelper.getDateTimeString(entry.endedAt != null ? entry.endedAt : entry.until);
        holder.date.setText(holder.date.getContext().getString(R.string.date_formatted_from_until, dateStart, dateEnd));

        // One open driver-log entry uses the singular text; two or more format the count into the
        // plural text. Zero or no count hides the message and clears its text.
        if (entry.incompleteDriversLogCount != null && entry.incompleteDriversLogCount > 0) {
            holder.additionalMessage.setVisibility(View.VISIBLE);
            if (entry.incompleteDriversLogCount == 1) {
                holder.additionalMessage.setText(c.getString(R.string.drivers_logs_open_entries_warning_singular_text));
            } else {
                holder.additionalMessage.setText(String.format(Locale.getDefault(), c.getString(R.string.drivers_logs_open_entries_warning_plural_text), entry.incompleteDriversLogCount));
            }
        } else {
            holder.additionalMessage.setVisibility(View.GONE);
            holder.additionalMessage.setText("");
        }

        // The price is hidden by default and shown only for finished bookings that have a total to
        // pay.
        holder.price.setVisibility(View.GONE);
        holder.timeLineCircle.setVisibility(View.VISIBLE);
        // A missing state becomes CANCELLED, which has no case in this switch, so the dot keeps
        // the active colour set above.
        EnumBookingState state = EnumBookingState.CANCELLED;
        if (entry.state != null) {
            state = entry.state;
        }
        switch (state) {
            case NOT_YET_STARTED:
                holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
                holder.state.setText(c.getString(R.string.booking_state_short_not_yet_started));
                break;
            case RUNNING:
                holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
                holder.timeLineCircle.setVisibility(View.VISIBLE);
                holder.state.setText(c.getString(R.string.booking_state_short_running));
                break;
            case NEEDS_APPROVAL:
                holder.timeLineCircle.setCardBackgroundColor(mGrayColor);
                holder.state.setTextColor(mGrayColor);
                holder.state.setText(c.getString(R.string.booking_state_short_needs_approval));
                break;
            case FINISHED:
                holder.timeLineCircle.setCardBackgroundColor(mBlackColor);
                holder.state.setText(c.getString(R.string.booking_state_short_finished));
                if (entry.pricing != null && entry.pricing.totalToPay != null) {
                    holder.price.setText(entry.pricing.totalToPay.formatted);
                    holder.price.setVisibility(View.VISIBLE);
                }
                break;
        }

        // The row is re-enabled first so a recycled holder does not stay disabled from an earlier
        // booking.
        holder.parent.setClickable(true);
        holder.parent.setEnabled(true);
        if (shouldNotLetBookingClickable(entry)) {
            holder.parent.setClickable(false);
            holder.parent.setEnabled(false);
        }
        // The click listener is set for every row and passes the bound booking to the base class's
        // item click listener when one is registered.
        holder.parent.setOnClickListener((View view)
                -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, entry);
            }
        });
    }

    private void onBindSmallEntryViewHolder(SmallEntryViewHolder holder, int position) {
        // The compact row shows no image, price or driver-log warning, only vehicle, dates and
        // state.
        GraphitiBooking entry = mEntries.get(position);
        GraphitiVehicle v = entry.vehicle;
        Context c = holder.title.getContext();

        holder.timeLineTop.setBackgroundColor(mLineColor);
        holder.timeLineCircle.setCardBackgroundColor(mActiveColor);
        holder.timeLineBottom.setBackgroundColor(mLineColor);
        // Unlike the full row there is no single-entry case, so a lone entry ends as line on top
        // and primary at the bottom, because the last-row block runs after the first-row block.
        if (position == 0) {
            holder.timeLineTop.setBackgroundColor(mPrimaryColor);
            holder.timeLineBottom.setBackgroundColor(mLineColor);
        }
        if (position == mEntries.size() - 1) {
            holder.timeLineTop.setBackgroundColor(mLineColor);
            holder.timeLineBottom.setBackgroundColor(mPrimaryColor);
        }

        if (v != null) {
            holder.title.setText(v.label);
            holder.license.setText(v.license);
        }

        String dateStart = PrintHelper.getDateTimeString(entry.startedAtOrFrom != null ? entry.startedAtOrFrom : entry.from);
        String dateEnd = PrintHelper.getDateTimeString(entry.endedAt != null ? entry.endedAt : entry.until);
        holder.date.setText(holder.date.getContext().getString(R.string.date_formatted_from_until, dateStart, dateEnd));

        // Only cancelled and expired states reach this binder through getItemViewType, and both
        // grey out the dot and the state text.
        EnumBookingState state = EnumBookingState.CANCELLED;
        if (entry.state != null) {
            state = entry.state;
        }
        switch (state) {
            case CANCELLED:
                holder.timeLineCircle.setCardBackgroundColor(mGrayColor);
                holder.state.setTextColor(mGrayColor);
                holder.state.setText(c.getString(R.string.booking_state_short_cancelled));
                break;
            case EXPIRED:
                holder.timeLineCircle.setCardBackgroundColor(mGrayColor);
                holder.state.setTextColor(mGrayColor);
                holder.state.setText(c.getString(R.string.booking_state_short_expired));
                break;
        }

        holder.parent.setClickable(true);
        holder.parent.setEnabled(true);
        if (shouldNotLetBookingClickable(entry)) {
            holder.parent.setClickable(false);
            holder.parent.setEnabled(false);
        }
        holder.parent.setOnClickListener((View view)
                -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, entry);
            }
        });
    }

    /**
     * Returns true when the booking has no team, or when the team is free-floating and the booking
     * is running or not yet started. Any other case returns false, including a null state.
     */
    private boolean shouldNotLetBookingClickable(GraphitiBooking entry) {
        if (entry.team == null) {
            return true;
        }
        if (entry.team.sharingSchema == EnumSharingSchema.FREE_FLOATING) {
            if (entry.state == EnumBookingState.RUNNING || entry.state == EnumBookingState.NOT_YET_STARTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onAfterEmptyState(View v) {
        ImageView icon = v.findViewById(R.id.empty_icon);
        ImageView image = v.findViewById(R.id.empty_image);
        TextView title = v.findViewById(R.id.empty_title);
        TextView description = v.findViewById(R.id.empty_description);
        Button button = v.findViewById(R.id.empty_action_button);
        title.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
        description.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);

        // A non-null message from the last request error takes precedence over the filter and
        // intro variants.
        String errorMessage = ErrorHelper.getErrorString(v.getContext(), mLastRequestError);
        if (errorMessage != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_error_outline_red_24dp));
            ImageViewCompat.setImageTintList(icon, ContextCompat.getColorStateList(v.getContext(), R.color.colorIcons));

            title.setVisibility(View.VISIBLE);
            title.setText(R.string.common_error_title);
            description.setText(errorMessage);
            button.setText(R.string.common_retry);
        } else if (mBookingFilters != null && mBookingFilters.size() > 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.ic_filter_settings));
            ImageViewCompat.setImageTintList(icon, ContextCompat.getColorStateList(v.getContext(), R.color.colorIcons));

            description.setText(R.string.my_bookings_no_booking_filter_applied_title);
            button.setText(R.string.my_bookings_no_booking_filter_applied_button_title);
        } else {
            image.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            image.setImageDrawable(ContextCompat.getDrawable(v.getContext(), R.drawable.img_first_intro_screen_image));

            title.setText(R.string.my_bookings_no_booking_filter_not_applied_title);
            description.setText(R.string.my_bookings_no_booking_filter_not_applied_description);
            button.setText(R.string.my_bookings_no_booking_filter_not_applied_button_title);
        }

        // The error message is captured when the empty state is set up, while hasFilters is read
        // again at click time from the current filters.
        button.setOnClickListener((view) -> {
            if (mListener != null) {
                if (errorMessage != null) {
                    mListener.onRetryButtonClicked();
                } else {
                    boolean hasFilters = mBookingFilters != null && mBookingFilters.size() > 0;
                    mListener.onEmptyButtonClicked(hasFilters);
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    protected void onBindEntryViewHolder(RecyclerView.ViewHolder holder, int position) {
        //Unused
    }

    /**
     * Implemented by the screen hosting the list to react to the empty-state button, either to
     * retry after an error or to open filters or start booking depending on hasFilters.
     */
    public interface OnActionsListener {

        void onEmptyButtonClicked(Boolean hasFilters);

        void onRetryButtonClicked();

    }

    /**
     * Holds the views of the full booking row, and is also the container for the loading row,
     * whose layout may not contain these ids.
     */
    public static class BigEntryViewHolder extends RecyclerView.ViewHolder {
        public final View parent;
        final View timeLineTop;
        final CardView timeLineCircle;
        final View timeLineBottom;
        public final TextView state;
        final TextView date;
        final ImageView image;
        final View imageFrame;
        final TextView title;
        final TextView license;
        final TextView additionalMessage;
        final TextView price;

        BigEntryViewHolder(View v) {
            super(v);
            parent = v.findViewById(R.id.my_booking_layout);
            timeLineTop = v.findViewById(R.id.timeline_top);
            timeLineCircle = v.findViewById(R.id.timeline_circle);
            timeLineBottom = v.findViewById(R.id.timeline_bottom);
            state = v.findViewById(R.id.state);
            date = v.findViewById(R.id.date);
            image = v.findViewById(R.id.image);
            imageFrame = v.findViewById(R.id.image_frame);
            title = v.findViewById(R.id.title);
            license = v.findViewById(R.id.license);
            additionalMessage = v.findViewById(R.id.additional_message);
            price = v.findViewById(R.id.price);
        }
    }

    /**
     * Holds the views of the compact row used for cancelled and expired bookings; it has no image,
     * price or message views.
     */
    public static class SmallEntryViewHolder extends RecyclerView.ViewHolder {
        public final View parent;
        final View timeLineTop;
        final CardView timeLineCircle;
        final View timeLineBottom;
        public final TextView state;
        final TextView date;
        final TextView title;
        final TextView license;

        SmallEntryViewHolder(View v) {
            super(v);
            parent = v.findViewById(R.id.my_booking_layout);
            timeLineTop = v.findViewById(R.id.timeline_top);
            timeLineCircle = v.findViewById(R.id.timeline_circle);
            timeLineBottom = v.findViewById(R.id.timeline_bottom);
            state = v.findViewById(R.id.state);
            date = v.findViewById(R.id.date);
            title = v.findViewById(R.id.title);
            license = v.findViewById(R.id.license);
        }
    }

}
