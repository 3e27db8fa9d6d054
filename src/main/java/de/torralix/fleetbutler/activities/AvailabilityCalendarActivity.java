/*
 * Lists a car's availability slots and opens a time-range picker over them, for a private or
 * non-private booking. The selected range, car id, flags and car query parameters come from the
 * intent and are passed on to the picker. After each loaded page, the picker opens by itself when
 * there is exactly one free slot, or when several are free and a range was preselected. The
 * picker's result is forwarded to this screen's caller, or closes the screen.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.AvailabilityCalendarSlotsAdapter;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.models.AvailabilitySlot;

import java.util.Calendar;
import java.util.HashMap;

public class AvailabilityCalendarActivity extends IndividualActivity implements AvailabilityCalendarSlotsAdapter.OnChooseTimeClickListener {

    public static final String ARGUMENT_CAR_ID = "ARGUMENT_CAR_ID";
    public static final String ARGUMENT_SELECTED_FROM = "ARGUMENT_SELECTED_FROM";
    public static final String ARGUMENT_SELECTED_UNTIL = "ARGUMENT_SELECTED_UNTIL";
    public static final String ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE";
    public static final String ARGUMENT_IS_VEHICLE_CLASS = "ARGUMENT_IS_VEHICLE_CLASS";
    public static final String ARGUMENT_PARAMS_FOR_GET_CAR = "ARGUMENT_PARAMS_FOR_GET_CAR";

    /**
     * As a static final, this is read from TeamHelper once, when the class is initialised, and
     * then stays fixed for the whole process.
     */
    public static final int DEFAULT_SELECTED_TIME_SLOT_IN_SECONDS = TeamHelper.getSuggestedBookingDuration();

    private AvailabilityCalendarSlotsAdapter adapter;
    private Calendar mSelectedFromCalendar;
    private Calendar mSelectedUntilCalendar;
    private boolean mIsPrivate;
    private boolean mIsVehicleClass;
    private HashMap<String, Object> mParamsForGetCar;
    /**
     * Registered as a field initialiser so it exists before the activity starts. RESULT_OK passes
     * the picker's data back to the caller and closes. Result code 2 closes with RESULT_CANCELED.
     * Any other result, such as a plain cancel, keeps the calendar open.
     */
    private final ActivityResultLauncher<Intent> mChooseTimeRangeModalActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    setResult(RESULT_OK, result.getData());
                    overridePendingTransitionAndFinish();
                } else if (result.getResultCode() == 2) {
                    setResult(RESULT_CANCELED);
                    overridePendingTransitionAndFinish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_availability_calendar);

        ActivityExtensionKt.setupToolbarWithHome(this);

        final RecyclerView recyclerView = findViewById(R.id.recycler_view);

        // The selected calendars may be null when the caller made no preselection;
        // onChooseTimeClicked then derives the range from the slot.
        mSelectedFromCalendar = (Calendar) getIntent().getSerializableExtra(ARGUMENT_SELECTED_FROM);
        mSelectedUntilCalendar = (Calendar) getIntent().getSerializableExtra(ARGUMENT_SELECTED_UNTIL);
        mIsPrivate = getIntent().getBooleanExtra(ARGUMENT_IS_PRIVATE, false);
        mIsVehicleClass = getIntent().getBooleanExtra(ARGUMENT_IS_VEHICLE_CLASS, false);
        mParamsForGetCar = (HashMap<String, Object>) getIntent().getSerializableExtra(ARGUMENT_PARAMS_FOR_GET_CAR);
        final boolean defaultOnUntilMode = getIntent().getBooleanExtra("ARGUMENT_DEFAULT_ON_UNTIL_MODE", false);
        // -1 is passed on unchanged to the adapter and the picker when no car id is given.
        final int carId = getIntent().getIntExtra(ARGUMENT_CAR_ID, -1);

        adapter = new AvailabilityCalendarSlotsAdapter(this, carId, mIsPrivate);
        adapter.setOnChooseTimeClickListener(this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);

        adapter.applyEmptyState(recyclerView, findViewById(R.id.empty));

        // Opens the time range picker automatically for a single available slot
        // or for the last available slot containing the preselected range
        adapter.setOnPageLoadedListener((data, page) -> {
            if (data != null) {
                // When the loop starts, lastSlot is an empty slot. The first free slot always
                // replaces it, so it is used only when no slot is free, and then the picker is not
                // opened.
                AvailabilitySlot lastSlot = new AvailabilitySlot();
                int available = 0;
                for (AvailabilitySlot item : data) {
                    if (item.available != null && item.available) {
                        available++;

                        // Example: slots A free, B taken, C free and containing the selection
                        // gives available=2 and lastSlot=C. If no free slot contains the
                        // selection, lastSlot stays A, the first free one.
                        if (available == 1 || (
                                CalendarHelper.isWithinRange(mSelectedFromCalendar, item.from, item.until) &&
                                        CalendarHelper.isWithinRange(mSelectedUntilCalendar, item.from, item.until)) ) {
                            lastSlot = item;
                        }
                    }
                }

                if (available == 1 ||
                        (available > 1 &&
                                mSelectedFromCalendar != null &&
                                mSelectedUntilCalendar != null)
                ) {
                    // With one free slot and no preselection both calendars are null, so the
                    // picker range comes from that slot.
                    onChooseTimeClicked(mSelectedFromCalendar, mSelectedUntilCalendar, lastSlot, defaultOnUntilMode, carId);
                }
            }
        });
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "availability_calendar");
    }

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        // The screen closes itself here, and returning false tells the framework not to navigate
        // up again.
        return false;
    }

    @Override
    public void onChooseTimeClicked(Calendar fromCalendar, Calendar untilCalendar, AvailabilitySlot slot, boolean defaultOnUntilMode, int carId) {
        // A page can finish loading after the screen began closing; opening the picker then would
        // be pointless.
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent(AvailabilityCalendarActivity.this, ChooseTimeRangeModalActivity.class);
        intent.putExtra("ARGUMENT_STATIC_RANGE", true);
        intent.putExtra("ARGUMENT_AVAILABILITY_SLOT", slot);


        // A range is derived only when both calendars are null. If either is given, both are
        // passed through as they are and the picker is marked as opened automatically.
        if (fromCalendar == null && untilCalendar == null) {
            fromCalendar = slot.from;
            if (slot.until != null && slot.from != null) {
                long diffInMillis = slot.until.getTimeInMillis() - slot.from.getTimeInMillis();
                // The 1000L makes the multiplication long, so a large seconds value cannot
                // overflow int.
                final long defaultTimeSlotInMillis = DEFAULT_SELECTED_TIME_SLOT_IN_SECONDS * 1000L;
                if (diffInMillis > defaultTimeSlotInMillis) {
                    // Cloning keeps slot.from unchanged by the add. Example, assuming a default of
                    // 3600 seconds: a 10:00–14:00 slot gives 10:00–11:00, while a 10:00–10:30 slot
                    // is used whole.
                    untilCalendar = (Calendar) slot.from.clone();
                    untilCalendar.add(Calendar.SECOND, DEFAULT_SELECTED_TIME_SLOT_IN_SECONDS);
                } else {
                    untilCalendar = slot.until;
                }
            } else {
                untilCalendar = slot.until;
            }
        } else {
            intent.putExtra("ARGUMENT_OPENED_AUTOMATICALLY", true);
        }

        intent.putExtra("ARGUMENT_FROM_DATE", fromCalendar);
        intent.putExtra("ARGUMENT_UNTIL_DATE", untilCalendar);
        intent.putExtra("ARGUMENT_DEFAULT_ON_UNTIL_MODE", defaultOnUntilMode);
        intent.putExtra("ARGUMENT_CAR_ID", carId);
        intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate);
        // for a vehicle class with at most one slot the calendar slot is not shown
        intent.putExtra("ARGUMENT_DISABLE_SHOWING_CALENDAR_SLOT", mIsVehicleClass && adapter.getItemCount() <= 1);
        intent.putExtra(ARGUMENT_PARAMS_FOR_GET_CAR, mParamsForGetCar);

        // REORDER_TO_FRONT brings an existing picker instance to the front instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (mChooseTimeRangeModalActivityResultLauncher != null) {
            mChooseTimeRangeModalActivityResultLauncher.launch(intent);
        }

        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }
}
