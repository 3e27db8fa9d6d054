package de.torralix.fleetbutler.helper;

import android.content.Context;
import android.content.SharedPreferences;

import de.torralix.fleetbutler.models.EnumFilterSettingsCategory;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingNotification;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.DeviceData;
import de.torralix.fleetbutler_sdk.models.EnumBookingState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Booking state predicates (static, so Kotlin can also import them one by one) and the offline
 * store of the active bookings, of the bookings being finished and of the "my bookings" filters.
 */
public class BookingHelper {

    private static final String PREFERENCES_OFFLINE_BOOKINGS = "PREFERENCES_OFFLINE_BOOKINGS";
    private static final String KEY_ACTIVE_BOOKINGS = "KEY_ACTIVE_BOOKINGS";
    private static final String KEY_FINISHING_BOOKING_IDS = "KEY_FINISHING_BOOKING_IDS";
    private static final String PREFERENCES_MY_BOOKINGS_FILTERS = "PREFERENCES_MY_BOOKINGS_FILTERS";
    private static final String KEY_MY_BOOKINGS_FILTERS = "KEY_MY_BOOKINGS_FILTERS";

    /**
     * Severities of booking notifications, most severe first. Unknown severities rank last.
     */
    private static final List<String> NOTIFICATION_SEVERITIES = Arrays.asList("critical", "error", "warning", "info");

    /**
     * Set when a single offline booking is changed locally (started, locked, finished...), cleared
     * when the list is replaced by fetched bookings. It lives in memory only.
     */
    private static Calendar sOfflineBookingsDirtySince = null;

    //region State predicates

    /**
     * Finished, cancelled and expired bookings are over. A null state is not.
     */
    public static boolean isFinished(EnumBookingState state) {
        return state == EnumBookingState.FINISHED
                || state == EnumBookingState.CANCELLED
                || state == EnumBookingState.EXPIRED;
    }

    /**
     * Not yet started, running or delayed. Bookings waiting for approval are not active.
     */
    public static boolean isActive(Booking booking) {
        return booking != null && (booking.state == EnumBookingState.NOT_YET_STARTED
                || booking.state == EnumBookingState.RUNNING
                || booking.state == EnumBookingState.DELAYED);
    }

    public static boolean isRunning(Booking booking) {
        return booking != null && booking.state == EnumBookingState.RUNNING;
    }

    public static boolean isNotYetStarted(Booking booking) {
        return booking != null && booking.state == EnumBookingState.NOT_YET_STARTED;
    }

    /**
     * A not yet started booking can be started from startableAt (or from its start if the backend
     * sent none) until latestStartableAt, when set.
     */
    public static boolean isStartable(Booking booking) {
        if (!isNotYetStarted(booking)) {
            return false;
        }
        final Calendar now = Calendar.getInstance();
        final Calendar startableAt = booking.startableAt != null ? booking.startableAt : booking.from;
        if (startableAt != null && now.before(startableAt)) {
            return false;
        }
        return booking.latestStartableAt == null || !now.after(booking.latestStartableAt);
    }

    /**
     * A not yet started booking whose start window has not opened yet.
     */
    public static boolean isStartableInFuture(Booking booking) {
        if (!isNotYetStarted(booking)) {
            return false;
        }
        final Calendar startableAt = booking.startableAt != null ? booking.startableAt : booking.from;
        return startableAt != null && Calendar.getInstance().before(startableAt);
    }

    /**
     * Only bookings that have not started can be cancelled, including those waiting for approval.
     */
    public static boolean isCancellable(Booking booking) {
        return booking != null && (booking.state == EnumBookingState.NOT_YET_STARTED
                || booking.state == EnumBookingState.DELAYED
                || booking.state == EnumBookingState.NEEDS_APPROVAL);
    }

    /**
     * The booking times of active bookings can be changed.
     */
    public static boolean isExtendable(Booking booking) {
        return isActive(booking);
    }

    /**
     * The vehicle of the booking is handed over without hardware in the car.
     */
    public static boolean isNoHardwareBooking(Booking booking) {
        return booking != null && booking.deviceData != null && booking.deviceData.noHardware != null;
    }

    /**
     * The booking is for a vehicle class: the actual vehicle is assigned by the backend.
     */
    public static boolean isClassVehicle(Booking booking) {
        return booking != null && CarHelper.isClassVehicle(booking.car);
    }

    public static boolean isDemo(Booking booking) {
        return booking != null && booking.deviceData != null && booking.deviceData.demo != null;
    }

    /**
     * A booking that is over, or that is being finished on this device, needs no vehicle
     * connection any more.
     */
    public static boolean isObsolete(Context context, Booking booking) {
        return booking == null || isFinished(booking.state) || isFinishing(context, booking.id);
    }

    //endregion

    //region Device capabilities

    public static boolean supportsIntermediateLockUnlock(Booking booking) {
        return isTrue(getDeviceData(booking) != null ? getDeviceData(booking).supportsIntermediateLock : null);
    }

    public static boolean supportsBookingAgain(Booking booking) {
        return booking != null && isTrue(booking.canBookAgain);
    }

    public static boolean supportsKeyfob(Booking booking) {
        return isTrue(getDeviceData(booking) != null ? getDeviceData(booking).supportsKeyfob : null);
    }

    public static boolean supportsBleConnection(Booking booking) {
        return isTrue(getDeviceData(booking) != null ? getDeviceData(booking).supportsBleConnection : null);
    }

    public static boolean supportsClientLock(Booking booking) {
        return isTrue(getDeviceData(booking) != null ? getDeviceData(booking).supportsClientLock : null);
    }

    public static boolean supportsClientUnlock(Booking booking) {
        return isTrue(getDeviceData(booking) != null ? getDeviceData(booking).supportsClientUnlock : null);
    }

    public static boolean supportsRemoteLock(Booking booking) {
        return isTrue(getDeviceData(booking) != null ? getDeviceData(booking).supportsRemoteLock : null);
    }

    public static boolean supportsRemoteUnlock(Booking booking) {
        return isTrue(getDeviceData(booking) != null ? getDeviceData(booking).supportsRemoteUnlock : null);
    }

    private static DeviceData getDeviceData(Booking booking) {
        return booking != null ? booking.deviceData : null;
    }

    private static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    //endregion

    //region Notifications and lists

    /**
     * The first notification of the highest severity, or null for an empty list.
     */
    public static BookingNotification getMostSevereNotification(List<BookingNotification> notifications) {
        BookingNotification mostSevere = null;
        int mostSevereRank = Integer.MAX_VALUE;
        if (notifications == null) {
            return null;
        }
        for (BookingNotification notification : notifications) {
            if (notification == null) {
                continue;
            }
            int rank = NOTIFICATION_SEVERITIES.indexOf(notification.severity);
            if (rank < 0) {
                rank = NOTIFICATION_SEVERITIES.size();
            }
            if (mostSevere == null || rank < mostSevereRank) {
                mostSevere = notification;
                mostSevereRank = rank;
            }
        }
        return mostSevere;
    }

    /**
     * The booking the user deals with now: a running one first, then a startable one, then the
     * active one starting first. Null when there is no active booking.
     */
    public static Booking getMostSignificantBooking(BookingsResponse bookingsResponse) {
        if (bookingsResponse == null || bookingsResponse.bookings == null) {
            return null;
        }
        Booking startable = null;
        Booking earliest = null;
        for (Booking booking : bookingsResponse.bookings) {
            if (isRunning(booking)) {
                return booking;
            }
            if (startable == null && isStartable(booking)) {
                startable = booking;
            }
            if (isActive(booking) && (earliest == null || (booking.from != null && earliest.from != null && booking.from.before(earliest.from)))) {
                earliest = booking;
            }
        }
        return startable != null ? startable : earliest;
    }

    //endregion

    //region Offline active bookings

    /**
     * The stored active bookings (without those that are over), or null when nothing is stored.
     */
    public static BookingsResponse getActiveOfflineBookings(Context context) {
        if (context == null) {
            return null;
        }
        final String json = getOfflineBookingsPreferences(context).getString(KEY_ACTIVE_BOOKINGS, null);
        final BookingsResponse bookingsResponse = json != null ? BookingsResponse.fromJSON(json) : null;
        if (bookingsResponse != null && bookingsResponse.bookings != null) {
            final List<Booking> activeBookings = new ArrayList<>();
            for (Booking booking : bookingsResponse.bookings) {
                if (booking != null && !isFinished(booking.state)) {
                    activeBookings.add(booking);
                }
            }
            bookingsResponse.bookings = activeBookings;
        }
        return bookingsResponse;
    }

    /**
     * Replaces the stored bookings with freshly fetched ones; they are no longer dirty.
     */
    public static void setOfflineBookings(Context context, BookingsResponse bookingsResponse) {
        if (context == null || bookingsResponse == null) {
            return;
        }
        getOfflineBookingsPreferences(context).edit()
                .putString(KEY_ACTIVE_BOOKINGS, bookingsResponse.toJSON())
                .apply();
        sOfflineBookingsDirtySince = null;
    }

    /**
     * Stores a locally changed booking in place of its stored copy (by id). An active booking that
     * is not stored yet is added, one that is over is dropped. The stored bookings are dirty from
     * now on.
     */
    public static void updateOfflineBooking(Context context, Booking booking) {
        if (context == null || booking == null || booking.id == null) {
            return;
        }
        final String json = getOfflineBookingsPreferences(context).getString(KEY_ACTIVE_BOOKINGS, null);
        BookingsResponse bookingsResponse = json != null ? BookingsResponse.fromJSON(json) : null;
        if (bookingsResponse == null) {
            bookingsResponse = new BookingsResponse();
        }
        final List<Booking> bookings = new ArrayList<>();
        boolean replaced = false;
        if (bookingsResponse.bookings != null) {
            for (Booking storedBooking : bookingsResponse.bookings) {
                if (storedBooking != null && Objects.equals(storedBooking.id, booking.id)) {
                    replaced = true;
                    if (!isFinished(booking.state)) {
                        bookings.add(booking);
                    }
                } else {
                    bookings.add(storedBooking);
                }
            }
        }
        if (!replaced && isActive(booking)) {
            bookings.add(booking);
        }
        bookingsResponse.bookings = bookings;
        getOfflineBookingsPreferences(context).edit()
                .putString(KEY_ACTIVE_BOOKINGS, bookingsResponse.toJSON())
                .apply();
        sOfflineBookingsDirtySince = Calendar.getInstance();
    }

    /**
     * When a booking was last changed locally, or null if the stored bookings are as fetched.
     */
    public static Calendar getOfflineBookingsDirtySince() {
        return sOfflineBookingsDirtySince;
    }

    /**
     * Forgets the stored bookings and the bookings being finished (sign-out).
     */
    public static void clearOfflineBookings(Context context) {
        if (context == null) {
            return;
        }
        getOfflineBookingsPreferences(context).edit().clear().apply();
        sOfflineBookingsDirtySince = null;
    }

    //endregion

    //region Bookings being finished

    /**
     * Marks a booking as being finished on this device, so that its screen goes on with ending it.
     */
    public static void setIsFinishingBookingState(Context context, Integer bookingId) {
        if (context == null || bookingId == null) {
            return;
        }
        final Set<String> ids = new HashSet<>(getOfflineBookingsPreferences(context).getStringSet(KEY_FINISHING_BOOKING_IDS, new HashSet<>()));
        ids.add(bookingId.toString());
        getOfflineBookingsPreferences(context).edit().putStringSet(KEY_FINISHING_BOOKING_IDS, ids).apply();
    }

    public static void removeIsFinishingBookingState(Context context, Integer bookingId) {
        if (context == null || bookingId == null) {
            return;
        }
        final Set<String> ids = new HashSet<>(getOfflineBookingsPreferences(context).getStringSet(KEY_FINISHING_BOOKING_IDS, new HashSet<>()));
        if (ids.remove(bookingId.toString())) {
            getOfflineBookingsPreferences(context).edit().putStringSet(KEY_FINISHING_BOOKING_IDS, ids).apply();
        }
    }

    public static boolean isFinishing(Context context, Integer bookingId) {
        if (context == null || bookingId == null) {
            return false;
        }
        return getOfflineBookingsPreferences(context).getStringSet(KEY_FINISHING_BOOKING_IDS, new HashSet<>()).contains(bookingId.toString());
    }

    private static SharedPreferences getOfflineBookingsPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_OFFLINE_BOOKINGS, Context.MODE_PRIVATE);
    }

    //endregion

    //region My bookings filters

    /**
     * The filters last chosen on the my bookings screen; empty when none are stored.
     */
    public static ArrayList<FilterSettingsItem> getMyBookingsFilters(Context context) {
        final ArrayList<FilterSettingsItem> filters = new ArrayList<>();
        if (context == null) {
            return filters;
        }
        final String json = context.getSharedPreferences(PREFERENCES_MY_BOOKINGS_FILTERS, Context.MODE_PRIVATE)
                .getString(KEY_MY_BOOKINGS_FILTERS, null);
        if (json == null) {
            return filters;
        }
        try {
            final JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                final JSONObject item = array.getJSONObject(i);
                EnumFilterSettingsCategory category = null;
                if (item.has("category")) {
                    try {
                        category = EnumFilterSettingsCategory.valueOf(item.getString("category"));
                    } catch (IllegalArgumentException e) {
                        // A category of an older app version is dropped with its filter.
                        continue;
                    }
                }
                final String name = item.has("name") ? item.getString("name") : null;
                final Boolean checked = item.has("checked") ? item.getBoolean("checked") : null;
                filters.add(new FilterSettingsItem(category, name, checked));
            }
        } catch (JSONException e) {
            filters.clear();
        }
        return filters;
    }

    public static void setMyBookingsFilters(Context context, List<FilterSettingsItem> filters) {
        if (context == null) {
            return;
        }
        final JSONArray array = new JSONArray();
        if (filters != null) {
            try {
                for (FilterSettingsItem filter : filters) {
                    final JSONObject item = new JSONObject();
                    if (filter.getFilterCategory() != null) {
                        item.put("category", filter.getFilterCategory().name());
                    }
                    if (filter.getFilterName() != null) {
                        item.put("name", filter.getFilterName());
                    }
                    if (filter.getCheckedState() != null) {
                        item.put("checked", filter.getCheckedState().booleanValue());
                    }
                    array.put(item);
                }
            } catch (JSONException e) {
                return;
            }
        }
        context.getSharedPreferences(PREFERENCES_MY_BOOKINGS_FILTERS, Context.MODE_PRIVATE).edit()
                .putString(KEY_MY_BOOKINGS_FILTERS, array.toString())
                .apply();
    }

    public static void clearAllMyBookingsFilters(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_MY_BOOKINGS_FILTERS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    //endregion
}
