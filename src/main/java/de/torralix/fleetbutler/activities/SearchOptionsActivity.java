/*
 * Reads the period, the kind of use and the planned distance from the intent extras, falling back
 * to now and a derived end, and shows them in the round-edged modal's container. The
 * date-then-time dialogs change mFrom and mUntil in place. The search button loads at most one
 * page of the team's cars into VehiclesAdapter. A tap loads that car for the period and use held
 * at that moment, then starts CreateBookingActivity through the result launcher. Only a returned
 * booking replaces this screen with BookingDetailsActivity; any other result leaves the list open
 * for another choice.
 */
package de.torralix.fleetbutler.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.api.GraphitiBasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.CustomGraphicsProvider;
import de.torralix.fleetbutler.helper.GraphitiModelsHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse;
import de.torralix.fleetbutler.models.GraphitiVehicle;
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Car;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Search of a vehicle of the selected team: the period, private or business use (where the team
 * allows both) and the planned distance, then the team's vehicles. A vehicle opens the booking of
 * it for the chosen period; a booking made there opens in the booking screen.
 */
public class SearchOptionsActivity extends RoundEdgeModalActivity {

    /**
     * Changed in place by pickDateTime, so the same Calendar object is later passed to getCar and
     * CreateBookingActivity.
     */
    private Calendar mFrom;
    /**
     * Unlike mFrom, this field can be replaced by a new Calendar when the end has to be derived
     * again.
     */
    private Calendar mUntil;
    /**
     * Starts from the extra and changes only through the switch, so when the switch is hidden the
     * caller's choice is kept unchanged.
     */
    private boolean mIsPrivate;
    private TextView mFromValue;
    private TextView mUntilValue;
    private SwitchCompat mPrivateSwitch;
    private EditText mPlannedDistance;
    private TextView mResultsTitle;
    private RecyclerView mResults;
    private View mEmpty;
    /**
     * Created with the activity, before onCreate, so it starts with an empty list until the first
     * search succeeds.
     */
    private final VehiclesAdapter mAdapter = new VehiclesAdapter();

    /**
     * Registered as a field initialiser, so registration happens before the activity starts, which
     * the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> mCreateBookingActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled booking, or a result without RESULT_BOOKING, falls through and keeps
                // this search open.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Booking booking = result.getData().getParcelableExtra("RESULT_BOOKING");
                    if (booking != null) {
                        Intent intent = new Intent(this, BookingDetailsActivity.class);
                        intent.putExtra("ARGUMENT_BOOKING", booking);
                        startActivity(intent);
                        ActivityExtensionKt.overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
                        // Finishing here closes the search, so going back from the booking details
                        // skips it.
                        finish();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets activity_round_edge_modal here, which is why container_frame can be
        // found on the next lines.
        super.onCreate(savedInstanceState);
        setModalTitle(getString(R.string.search_options_title));
        ViewGroup container = findViewById(R.id.container_frame);
        // With attachToRoot set to true, inflate returns the container itself, not the new layout;
        // findViewById on it still finds the inflated children.
        View content = getLayoutInflater().inflate(R.layout.layout_search_options, container, true);

        Intent intent = getIntent();
        // Only a Calendar passes; a missing extra or another type falls back to the current time.
        mFrom = getCalendarExtra(intent, "ARGUMENT_FROM_DATE", Calendar.getInstance());
        // The fallback end is derived from mFrom, so mFrom must be set first; it is computed even
        // when the extra is present.
        mUntil = getCalendarExtra(intent, "ARGUMENT_UNTIL_DATE", CalendarHelper.getSuitableRecommendedCarAvailableUntil(mFrom));
        mIsPrivate = intent.getBooleanExtra("ARGUMENT_IS_PRIVATE", false);
        // Both flags default to false, so the switch only appears when the caller passes true for
        // both.
        boolean commercialAllowed = intent.getBooleanExtra("ARGUMENT_COMMERCIAL_ALLOWED", false);
        boolean privateAllowed = intent.getBooleanExtra("ARGUMENT_PRIVATE_ALLOWED", false);
        // Zero stands for no distance, and the field is then left empty.
        int plannedDistance = intent.getIntExtra("ARGUMENT_PLANNED_DISTANCE", 0);

        mFromValue = content.findViewById(R.id.from_value);
        mUntilValue = content.findViewById(R.id.until_value);
        // The lambdas read the fields at click time, so a replaced mUntil is the one that gets
        // edited.
        content.findViewById(R.id.from_layout).setOnClickListener(v -> pickDateTime(mFrom, true));
        content.findViewById(R.id.until_layout).setOnClickListener(v -> pickDateTime(mUntil, false));

        // The switch is offered only when the team allows both kinds of trips.
        mPrivateSwitch = content.findViewById(R.id.private_switch);
        mPrivateSwitch.setVisibility(commercialAllowed && privateAllowed ? View.VISIBLE : View.GONE);
        mPrivateSwitch.setChecked(mIsPrivate);
        mPrivateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mIsPrivate = isChecked);

        mPlannedDistance = content.findViewById(R.id.planned_distance);
        if (plannedDistance > 0) {
            mPlannedDistance.setText(String.valueOf(plannedDistance));
        }

        mResultsTitle = content.findViewById(R.id.results_title);
        mEmpty = content.findViewById(R.id.empty);
        mResults = content.findViewById(R.id.recycler_view);
        mResults.setLayoutManager(new LinearLayoutManager(this));
        mResults.setAdapter(mAdapter);
        content.findViewById(R.id.search).setOnClickListener(v -> searchVehicles());

        // Fills both period texts once; every later change calls showPeriod again.
        showPeriod();
    }

    private static Calendar getCalendarExtra(Intent intent, String key, Calendar fallback) {
        // Returns null for a missing key, which the instanceof check turns into the fallback.
        Object value = intent.getSerializableExtra(key);
        return value instanceof Calendar ? (Calendar) value : fallback;
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_SEARCH);
    }

    /**
     * A start that is moved past the end takes the end along, as the dashboard derives it.
     */
    private void pickDateTime(Calendar calendar, boolean isFrom) {
        // The time dialog opens only after a date is chosen, and the calendar is written only
        // after both, so cancelling either dialog leaves the period unchanged.
        new DatePickerDialog(this, R.style.DatePickerDialog, (datePicker, year, month, day) -> {
            new TimePickerDialog(this, R.style.DatePickerDialog, (timePicker, hour, minute) -> {
                calendar.set(year, month, day, hour, minute, 0);
                // Only a new start is checked here. For example, with 10:00 to 12:00, moving the
                // start to 13:00 makes the end not after the start, so it is derived again from
                // 13:00. An equal start and end counts as not after.
                if (isFrom && !mUntil.after(mFrom)) {
                    mUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(mFrom);
                }
                showPeriod();
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(this)).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showPeriod() {
        mFromValue.setText(PrintHelper.getDateTimeString(mFrom));
        mUntilValue.setText(PrintHelper.getDateTimeString(mUntil));
    }

    /**
     * Non-numeric text and numbers beyond int range both make parseInt throw, so they become 0, as
     * does an empty field; "12a" gives 0.
     */
    private int getPlannedDistance() {
        String text = mPlannedDistance.getText().toString().trim();
        try {
            return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Lists the vehicles of the selected team (the team is sent with every request).
     */
    private void searchVehicles() {
        // This catches an end picked at or before the start, which pickDateTime lets through,
        // before the search runs.
        if (!mUntil.after(mFrom)) {
            mUntil = CalendarHelper.getSuitableRecommendedCarAvailableUntil(mFrom);
            showPeriod();
        }
        ParamsForGraphitiCallBuilder builder = new ParamsForGraphitiCallBuilder();
        // Only the fields the list rows and onVehicleClicked need are requested for the cars
        // resource.
        builder.setFields("cars", Arrays.asList("id", "label", "license", "image", "vehicle_type"));
        builder.setSort("label", false);
        // A single request with page size 100 is made, and no further page is fetched.
        builder.setPage("size", 100);
        // Dismissed again in the callback's finished().
        showGlobalProgress();
        new Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiVehicle>>().getGraphitiCallResults(this,
                new GraphitiGenericArrayResponse<>(GraphitiVehicle.class).getClassType(),
                Collections.singletonList("cars"), builder.export(),
                new GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiVehicle>>(this) {
                    @Override
                    public void success(GraphitiGenericArrayResponse<GraphitiVehicle> response) {
                        super.success(response);
                        // Missing data is treated as an empty list, so the empty view appears
                        // instead of a crash.
                        List<GraphitiVehicle> vehicles = response.data != null ? response.data : new ArrayList<>();
                        mAdapter.setVehicles(vehicles);
                        // The results title stays hidden until the first successful search.
                        mResultsTitle.setVisibility(View.VISIBLE);
                        mEmpty.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void finished() {
                        super.finished();
                        dismissGlobalProgress();
                    }
                });
    }

    /**
     * The vehicle is read for the chosen period and use, then booked on the booking screen.
     */
    private void onVehicleClicked(GraphitiVehicle vehicle) {
        // The Graphiti vehicle is converted to the SDK car only to get its id; a vehicle without
        // one ignores the tap.
        Integer carId = GraphitiModelsHelper.getSdkCarFromGraphitiVehicle(vehicle).id;
        if (carId == null) {
            return;
        }
        Api.ParamsForGetCarBuilder params = new Api.ParamsForGetCarBuilder();
        params.setFrom(mFrom);
        params.setUntil(mUntil);
        params.setIsPrivate(mIsPrivate);
        params.setIncludeUnavailableCars(true);
        showGlobalProgress();
        Api.getInstance().getCar(this, carId, params, new BasicCallback<Car>(this) {
            @Override
            public void success(Car car) {
                super.success(car);
                Intent intent = new Intent(SearchOptionsActivity.this, CreateBookingActivity.class);
                intent.putExtra("ARGUMENT_CAR", car);
                // The team selected at tap time goes along.
                intent.putExtra("ARGUMENT_TEAM", Api.getInstance().getSelectedTeam());
                intent.putExtra("ARGUMENT_IS_PRIVATE", mIsPrivate);
                // Cost centre and customer reference are asked only for business trips of teams
                // with those features; a private trip sends false for both.
                intent.putExtra("ARGUMENT_WITH_COST_CENTER", !mIsPrivate && TeamHelper.featureCostCenters());
                intent.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", !mIsPrivate && TeamHelper.featureCustomerReference());
                intent.putExtra("ARGUMENT_FROM", mFrom);
                intent.putExtra("ARGUMENT_UNTIL", mUntil);
                // Read at tap time, so an invalid entry is sent as 0.
                intent.putExtra("ARGUMENT_PLANNED_DISTANCE", getPlannedDistance());
                // The result arrives in the callback registered at
                // mCreateBookingActivityResultLauncher.
                mCreateBookingActivityResultLauncher.launch(intent);
                ActivityExtensionKt.overridePendingTransitionOpen(SearchOptionsActivity.this, R.anim.slide_from_right, R.anim.hold);
            }

            @Override
            public void finished() {
                super.finished();
                dismissGlobalProgress();
            }
        });
    }

    /**
     * A non-static inner class, so binding can call the activity's getString and onVehicleClicked.
     */
    private class VehiclesAdapter extends RecyclerView.Adapter<VehicleViewHolder> {
        private List<GraphitiVehicle> mVehicles = new ArrayList<>();

        void setVehicles(List<GraphitiVehicle> vehicles) {
            // The list is replaced, not copied, and every row is redrawn.
            mVehicles = vehicles;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VehicleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_generic_selection_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VehicleViewHolder holder, int position) {
            GraphitiVehicle vehicle = mVehicles.get(position);
            // With a license, the title formats label and license together; otherwise the label
            // alone is shown.
            holder.title.setText(vehicle.license != null
                    ? getString(R.string.search_options_vehicle_title, vehicle.label, vehicle.license)
                    : vehicle.label);
            // The type image is set on every bind, so a recycled row never keeps the previous
            // vehicle's picture; a remote picture then loads over it when a URL exists.
            holder.image.setImageResource(CustomGraphicsProvider.vehicleSoloImage(vehicle.vehicleType));
            if (vehicle.image != null && vehicle.image.url != null) {
                PrintHelper.picture(holder.image.getContext(), vehicle.image.url, holder.image, 0, false);
            }
            // Each bind sets a new listener bound to this row's vehicle.
            holder.itemView.setOnClickListener(v -> onVehicleClicked(vehicle));
        }

        @Override
        public int getItemCount() {
            return mVehicles.size();
        }
    }

    /**
     * Looks up the two views once per row, so binding does not search the view tree again.
     */
    private static class VehicleViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        VehicleViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            title = v.findViewById(R.id.title);
        }
    }
}
