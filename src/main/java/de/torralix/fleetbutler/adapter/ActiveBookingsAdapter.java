/*
 * Fills a paginated horizontal list from the bookings API, asking each page only for bookings that
 * are not yet started, running or delayed. On the first page of an empty list the locally stored
 * active bookings are shown at once and then replaced when the page arrives. Every fetched page
 * goes to the loaded listener first, then into the base class's onSuccess, after which the title
 * shows the entry count. Binding sizes and raises each card, sets image, texts and state, and
 * routes the button and card taps to the two listeners.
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
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.CustomGraphicsProvider;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The dashboard's horizontal cards of the active bookings (not yet started, running, delayed) of
 * the selected team. Each card is as wide as given, so that the next one peeks in.
 */
public class ActiveBookingsAdapter extends PaginatedAdapter<Booking, RecyclerView.ViewHolder> {

    /**
     * The card's button: start for a startable booking, show for any other.
     */
    public interface OnBookingActionButtonClickListener {
        /**
         * Chosen when BookingHelper.isStartable was true at bind time.
         */
        void onStartBookingClicked(Booking booking);

        void onShowBookingClicked(Booking booking);
    }

    /**
     * Gets each fetched page before it is shown, so that its bookings can still be replaced.
     */
    public interface OnActiveBookingsLoadedListener {
        /**
         * Called for every fetched page, before page 1 clears the entries and before they are
         * appended.
         */
        void onActiveBookingsLoaded(BookingsResponse fetchedBookings);
    }

    /**
     * Applied to both the booking cards and the loading row, so that all items have the same
     * width.
     */
    private final int mCardWidth;
    /**
     * Updated only after a successful page, not when the stored bookings are shown.
     */
    private final TextView mTitleView;
    private final boolean mIsMapDashboard;
    private OnBookingActionButtonClickListener mOnBookingActionButtonClickListener;
    /**
     * Both listeners may stay unset; each is checked for null before use.
     */
    private OnActiveBookingsLoadedListener mOnActiveBookingsLoadedListener;

    /**
     * @param cardWidth      width of a card in pixels
     * @param titleView      the list's title, which gets the number of bookings; may be null
     * @param isMapDashboard the cards lie over a map and are raised from it
     */
    public ActiveBookingsAdapter(int cardWidth, TextView titleView, boolean isMapDashboard) {
        super();
        mCardWidth = cardWidth;
        mTitleView = titleView;
        mIsMapDashboard = isMapDashboard;
    }

    public void setOnBookingActionButtonClickListener(OnBookingActionButtonClickListener listener) {
        mOnBookingActionButtonClickListener = listener;
    }

    public void setOnActiveBookingsLoadedListener(OnActiveBookingsLoadedListener listener) {
        mOnActiveBookingsLoadedListener = listener;
    }

    @Override
    protected void loadPage(final Context context, int page) {
        // The stored bookings show until the first page replaces them and stay when it fails, so
        // the list is filled before any reload finishes (DriverDashboardActivity.updateCurrentBooking).
        BookingsResponse storedBookings = page == 1 && mEntries.isEmpty() ? BookingHelper.getActiveOfflineBookings(context) : null;
        if (storedBookings != null && storedBookings.bookings != null) {
            mEntries.addAll(storedBookings.bookings);
            notifyDataSetChanged();
        }
        Api.ParamsForGetBookingsBuilder params = new Api.ParamsForGetBookingsBuilder()
                .setStates(Arrays.asList(EnumBookingState.NOT_YET_STARTED, EnumBookingState.RUNNING, EnumBookingState.DELAYED))
                .setPage(page);
        Api.getInstance().getBookings(context, params, new BasicCallback<BookingsResponse>(context) {
            @Override
            public void success(BookingsResponse bookingsResponse) {
                super.success(bookingsResponse);
                if (mOnActiveBookingsLoadedListener != null) {
                    mOnActiveBookingsLoadedListener.onActiveBookingsLoaded(bookingsResponse);
                }
                // Clearing here removes the stored bookings added above, so they are not doubled:
                // two stored bookings and a first page of three give three entries, not five.
                // Later pages are appended.
                if (page == 1) {
                    mEntries.clear();
                }
                // The base class adds the page's bookings and keeps the pagination for the next
                // loadPage.
                ActiveBookingsAdapter.this.onSuccess(bookingsResponse.bookings, bookingsResponse.pagination);
                // Runs after onSuccess, so the count includes the page just added.
                updateTitle(context);
            }

            @Override
            public void failure(Callback.Error error, JSONObject response) {
                super.failure(error, response);
                // The entries are left as they are, so stored bookings shown for page 1 stay
                // visible.
                ActiveBookingsAdapter.this.onFailure(context, error, response);
            }
        });
    }

    private void updateTitle(Context context) {
        if (mTitleView != null) {
            // The entry count both selects the plural form and fills its number, e.g. 3 bookings
            // give the form for 3 with "3" in it.
            mTitleView.setText(context.getResources().getQuantityString(R.plurals.dashboard_active_bookings_title, mEntries.size(), mEntries.size()));
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_active_booking, parent, false);
        return new BookingViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_loading, parent, false);
        // The loading row takes one card's width at the end of the list.
        view.getLayoutParams().width = mCardWidth;
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindEntryViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookingViewHolder holder = (BookingViewHolder) viewHolder;
        Booking booking = mEntries.get(position);
        Context context = holder.itemView.getContext();
        // Width and elevation are set on every bind because a recycled view keeps its previous
        // values.
        holder.itemView.getLayoutParams().width = mCardWidth;
        // Cards over the map get 4 dp elevation; elsewhere they lie flat at 0.
        holder.card.setCardElevation(mIsMapDashboard ? PrintHelper.dpToPx(4) : 0);

        Car car = booking.car;
        // The vehicle type image is set first so a recycled card never shows the previous car; a
        // car image URL then replaces it.
        holder.image.setImageResource(CustomGraphicsProvider.vehicleSoloImage(car != null ? car.vehicleType : null));
        if (car != null && car.image != null && car.image.url != null) {
            PrintHelper.picture(context, car.image.url, holder.image, 0, false);
        }
        // Without a car, title and licence are set to null and show empty.
        holder.title.setText(car != null ? car.label : null);
        holder.license.setText(car != null ? car.license : null);
        holder.date.setText(context.getString(R.string.date_formatted_from_until,
                PrintHelper.getDateTimeString(booking.from), PrintHelper.getDateTimeString(booking.until)));
        // A delayed booking gets the same running label as a running one; every other booking
        // shows "not yet started".
        holder.state.setText(BookingHelper.isRunning(booking) || booking.state == EnumBookingState.DELAYED
                ? R.string.booking_state_short_running
                : R.string.booking_state_short_not_yet_started);

        // Captured at bind time; the click uses this value until the card is bound again.
        boolean isStartable = BookingHelper.isStartable(booking);
        holder.action.setText(isStartable ? R.string.common_start : R.string.common_show);
        holder.action.setOnClickListener(v -> {
            // Taps on the button do nothing until a listener is set.
            if (mOnBookingActionButtonClickListener == null) {
                return;
            }
            if (isStartable) {
                mOnBookingActionButtonClickListener.onStartBookingClicked(booking);
            } else {
                mOnBookingActionButtonClickListener.onShowBookingClicked(booking);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // The card's tap uses the item click listener held by the base class and passes the
            // whole booking.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, booking);
            }
        });
    }

    /**
     * Looks up the card's views once per created view, so binding does not search for them again.
     */
    static class BookingViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageView image;
        final TextView title;
        final TextView license;
        final TextView state;
        final TextView date;
        final Button action;

        BookingViewHolder(View v) {
            super(v);
            card = v.findViewById(R.id.card);
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
            license = v.findViewById(R.id.license);
            state = v.findViewById(R.id.state);
            date = v.findViewById(R.id.date);
            action = v.findViewById(R.id.action);
        }
    }
}
