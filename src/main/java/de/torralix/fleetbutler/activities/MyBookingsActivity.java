/*
 * Shows the user's bookings as a filtered list for one team. The activity owns the selected
 * filters and team, and an embedded BookingsFragment renders the list through MyBookingsAdapter.
 * Filters start from the persisted set, or from only the open driver logs filter when the intent
 * asks for it. They change through the filter settings screen or by closing a chip, and each
 * change goes through updateFilters, which persists the filters, redraws the chips and badge, and
 * pushes them to the fragment. The team comes from Api's selected team or from the plans picker,
 * and the fragment is created only once a team is known.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.MyBookingsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AccountHelper;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.FeatureFlagHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory;
import de.torralix.fleetbutler.models.FilterSettingsItem;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.ArrayList;

public class MyBookingsActivity extends IndividualActivity {

    public static final String ARGUMENT_SHOW_OPEN_DRIVERS_LOGS = "argument_show_open_drivers_logs";

    /**
     * Stays null until setBookingFilters first runs with a known team; after that, filter and team
     * changes update this instance instead of replacing it.
     */
    public BookingsFragment mFragment;
    /**
     * The single list of active filters: the chips, the badge, the persisted settings and the
     * fragment are all driven from it.
     */
    private ArrayList<FilterSettingsItem> mBookingFiltersSelected = new ArrayList<>();
    /**
     * Null until a non-null team arrives from Api or the picker; a null result never clears a team
     * that is already set.
     */
    private Team mSelectedTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_bookings);
        ActivityExtensionKt.setupToolbarWithHome(this);

        findViewById(R.id.subscribe_calendar).setOnClickListener(v -> {
            if (AccountHelper.copyCalendarLinkToClipboard(this)) {
                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog);
                dialog.setMessage(R.string.calendar_subscription_copy_link_message_android);
                dialog.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
                dialog.show();
            }
        });

        mBookingFiltersSelected = BookingHelper.getMyBookingsFilters(this);

        // Opening with this extra discards the persisted filters and keeps only the open driver
        // logs filter, and the next updateFilters stores that as the new persisted set.
        if (getIntent().getBooleanExtra(ARGUMENT_SHOW_OPEN_DRIVERS_LOGS, false)) {
            mBookingFiltersSelected.clear();
            addFilterSettings(new FilterSettingsItem(EnumFilterSettingsCategory.BOOKING_DRIVER_LOGS,
                    "open_driver_logs", true));
        }
        handleTeamSelectionUI();
        // With a known team this ends in updateFilters through reloadBookings; otherwise the call
        // below runs it, so the badge and chips are drawn exactly once either way.
        updateTeamSelectorAndReload(Api.getInstance().getSelectedTeam());
        if (mSelectedTeam == null) {
            updateFilters();
        }
        findViewById(R.id.filter_settings_layout).setOnClickListener(v -> onShowBookingFilterSettingsClicked());
    }

    private void handleTeamSelectionUI() {
        View container = findViewById(R.id.team_selector_container);
        // The team selector is shown only when the unscoped bookings feature is on; otherwise the
        // list stays bound to the team Api reports.
        if (FeatureFlagHelper.isFeatureEnabled(this, FeatureFlagHelper.EnumFeatureType.UNSCOPED_BOOKINGS)) {
            ImageView disclosureIcon = container.findViewById(R.id.disclosure_icon);
            if (disclosureIcon != null) {
                disclosureIcon.setImageResource(R.drawable.ic_arrow_down_black_24dp);
            }

            container.setVisibility(View.VISIBLE);
            container.setOnClickListener(v -> {
                Intent intent = new Intent(this, MyMobilityPlansPicker.class);
                mTeamSelectionActivityResultLauncher.launch(intent);
                ActivityExtensionKt.overridePendingTransitionOpen(this,
                        R.anim.slide_from_bottom,
                        R.anim.hold);
            });
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "my_bookings");
    }

    @Override
    public boolean onSupportNavigateUp() {
        overridePendingTransitionAndFinish();
        return false;
    }

    /**
     * Duplicates are detected with contains, so equality of FilterSettingsItem decides whether an
     * item is already selected.
     */
    private void addFilterSettings(FilterSettingsItem filterSettingsItem) {
        if (mBookingFiltersSelected.contains(filterSettingsItem)) {
            return;
        }
        mBookingFiltersSelected.add(filterSettingsItem);
    }

    /**
     * Both launchers are registered as field initializers because registerForActivityResult must
     * be called before the activity is started.
     */
    private final ActivityResultLauncher<Intent> mBookingFilterSettingsActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handlePassedFilterResults);

    private final ActivityResultLauncher<Intent> mTeamSelectionActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleTeamSelectionResult);

    public static class BookingsFragment extends Fragment {
        private static final String ARGUMENT_BOOKING_STATES_SELECTED = "ARGUMENT_BOOKING_STATES_SELECTED";
        private static final String ARGUMENT_SELECTED_TEAM = "ARGUMENT_SELECTED_TEAM";

        private ArrayList<FilterSettingsItem> mSelectedBookingFilters;
        private MyBookingsAdapter mAdapter;
        private Team mSelectedTeam;

        /**
         * selectedTeam must be non-null because toJSON is called on it; the activity only calls
         * this once a team is set. The team is stored as its JSON form and rebuilt with
         * Team.fromJSON in onCreate.
         */
        public static BookingsFragment newInstance(ArrayList<FilterSettingsItem> selectedBookingStates, Team selectedTeam) {
            BookingsFragment fragment = new BookingsFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARGUMENT_SELECTED_TEAM, selectedTeam.toJSON());
            args.putParcelableArrayList(ARGUMENT_BOOKING_STATES_SELECTED, selectedBookingStates);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mSelectedBookingFilters = getArguments().getParcelableArrayList(ARGUMENT_BOOKING_STATES_SELECTED);
                String selectedTeamJson = getArguments().getString(ARGUMENT_SELECTED_TEAM);
                if (selectedTeamJson != null) {
                    mSelectedTeam = Team.fromJSON(selectedTeamJson);
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.layout_recycler_view_and_empty_state, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);

            mAdapter = new MyBookingsAdapter(getContext(), mSelectedBookingFilters, new MyBookingsAdapter.OnActionsListener() {
                @Override
                public void onEmptyButtonClicked(Boolean error) {
                    // When the empty state comes from an error, the fragment's filter list is
                    // cleared and the activity reruns updateFilters. In the normal empty case, the
                    // button leaves the screen instead.
                    if (error) {
                        mSelectedBookingFilters.clear();
                        reloadBookings();
                        return;
                    }

                    FragmentActivity activity = getActivity();
                    if (activity instanceof MyBookingsActivity) {
                        ((MyBookingsActivity) activity).overridePendingTransitionAndFinish();
                    }
                }

                @Override
                public void onRetryButtonClicked() {
                    reloadBookings();
                }
            }, mSelectedTeam);

            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(mLayoutManager);
            mAdapter.setOnItemClickListener((v, booking) -> onBookingClicked(booking.id));
            mAdapter.applyScrollListener(recyclerView, mLayoutManager);
            mAdapter.applyEmptyState(recyclerView, rootView.findViewById(R.id.empty_extensive));
            return rootView;
        }

        private void reloadBookings() {
            FragmentActivity activity = getActivity();
            if (activity instanceof MyBookingsActivity) {
                ((MyBookingsActivity) activity).reloadBookings();
            }
        }

        private final ActivityResultLauncher<Intent> mBookingActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> reloadBookings());

        private void onBookingClicked(Integer bookingId) {
            showBooking(bookingId);
        }

        /**
         * A missing host activity or booking id only hides the progress indicator. Otherwise
         * progress stays visible until the request's finished callback hides it, whether the
         * request succeeded or failed.
         */
        private void showBooking(Integer bookingId) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity == null || bookingId == null) {
                dismissGlobalProgress();
                return;
            }
            showGlobalProgress();
            Api.getInstance().getBooking(activity, bookingId, new BasicCallback<Booking>(activity) {
                @Override
                public void success(Booking booking) {
                    super.success(booking);
                    // If the host is already finishing, the details screen is not opened.
                    if (activity.isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent(activity, BookingDetailsActivity.class);
                    intent.putExtra("ARGUMENT_BOOKING", booking);
                    // The details screen gets whether the booking state counts as finished, which
                    // decides whether booking again is offered there.
                    intent.putExtra("ARGUMENT_ALLOW_BOOKING_AGAIN", BookingHelper.isFinished(booking.state));
                    // Launching through this launcher makes any return from the details screen
                    // trigger a full reload via the activity.
                    mBookingActivityResultLauncher.launch(intent);
                    ActivityExtensionKt.overridePendingTransitionOpen(activity,
                            R.anim.slide_from_right,
                            R.anim.hold);
                }

                @Override
                public void finished() {
                    super.finished();
                    dismissGlobalProgress();
                }
            });
        }

        /**
         * Does nothing until the fragment is attached and its view has built the adapter. After
         * that it updates the adapter's filters and team and reloads the list with false as the
         * second argument.
         */
        void setBookingFilters(ArrayList<FilterSettingsItem> bookingFilters, Team selectedTeam) {
            if (getContext() == null || mAdapter == null) {
                return;
            }
            mSelectedBookingFilters = bookingFilters;
            mSelectedTeam = selectedTeam;
            mAdapter.setBookingFilters(bookingFilters);
            mAdapter.setSelectedTeam(selectedTeam);
            mAdapter.reload(getContext(), false);
        }

        private void showGlobalProgress() {
            FragmentActivity activity = getActivity();
            if (activity instanceof MyBookingsActivity) {
                ((MyBookingsActivity) activity).showGlobalProgress();
            }
        }

        private void dismissGlobalProgress() {
            FragmentActivity activity = getActivity();
            if (activity instanceof MyBookingsActivity) {
                ((MyBookingsActivity) activity).dismissGlobalProgress();
            }
        }
    }

    /**
     * A reload is a full updateFilters pass, so the persisted settings, chips and badge are
     * refreshed along with the list.
     */
    public void reloadBookings() {
        updateFilters();
    }

    private void onShowBookingFilterSettingsClicked() {
        Intent intent = new Intent(this, BookingFilterSettingsActivity.class);
        // REORDER_TO_FRONT brings an existing filter settings screen forward instead of stacking a
        // second one.
        intent.putExtra("ARGUMENT_BOOKING_FILTERS_SELECTED", mBookingFiltersSelected);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mBookingFilterSettingsActivityResultLauncher.launch(intent);
        ActivityExtensionKt.overridePendingTransitionOpen(this,
                R.anim.slide_from_bottom,
                R.anim.hold);
    }

    private void handlePassedFilterResults(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                // A result without the extra keeps the current filters, but updateFilters still
                // runs and reloads the list.
                if (data.hasExtra("ARGUMENT_BOOKING_FILTERS_SELECTED")) {
                    mBookingFiltersSelected = data.getParcelableArrayListExtra(
                            "ARGUMENT_BOOKING_FILTERS_SELECTED");
                }
                updateFilters();
            }
        }
    }

    private void handleTeamSelectionResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            // The picker returns its choice as a parcelable under ARGUMENT_TEAM; a cancelled
            // picker or a missing extra leaves the team unchanged.
            Team selectedTeam = result.getData().getParcelableExtra("ARGUMENT_TEAM");
            updateTeamSelectorAndReload(selectedTeam);
        }
    }

    private void updateTeamSelectorAndReload(Team selectedTeam) {
        if (selectedTeam == null) {
            return;
        }

        mSelectedTeam = selectedTeam;

        View container = findViewById(R.id.team_selector_container);
        TextView title = container.findViewById(R.id.title);
        ImageView image = container.findViewById(R.id.image);

        if (title != null && mSelectedTeam != null) {
            title.setText(mSelectedTeam.name);
        }
        // The team image is loaded only when a medium URL exists, with the group icon as the
        // placeholder; otherwise the image view keeps its current content.
        if (image != null && mSelectedTeam != null && mSelectedTeam.image != null && mSelectedTeam.image.mediumUrl != null) {
            PrintHelper.picture(this, mSelectedTeam.image.mediumUrl, image, R.drawable.ic_group_black_24dp, false);
        }

        reloadBookings();
    }

    /**
     * Example: with one selected filter, the badge becomes visible, that filter is saved, one chip
     * is drawn, and the fragment reloads with it. With an empty list, the badge is hidden and no
     * chips remain.
     */
    private void updateFilters() {
        View badgeLayout = findViewById(R.id.filter_badge);
        badgeLayout.setVisibility(isFilterApplied() ? View.VISIBLE : View.GONE);
        BookingHelper.setMyBookingsFilters(this, mBookingFiltersSelected);
        setFiltersChips();
        setBookingFilters(mBookingFiltersSelected);
    }

    private boolean isFilterApplied() {
        return mBookingFiltersSelected != null && !mBookingFiltersSelected.isEmpty();
    }

    private void setFiltersChips() {
        ChipGroup chipGroup = findViewById(R.id.filter_chip_group);
        // All chips are rebuilt from the list each time, so the chips always mirror
        // mBookingFiltersSelected.
        chipGroup.removeAllViews();
        for (FilterSettingsItem filterSettingsItem : mBookingFiltersSelected) {
            chipGroup.addView(getFilterChipFromFilterItem(filterSettingsItem));
        }
    }

    /**
     * Creates a removable chip for the given filter item
     *
     * @param filterSettingsItem filter item with its category
     * @return created filter chip
     */
    private Chip getFilterChipFromFilterItem(FilterSettingsItem filterSettingsItem) {
        Chip chip = new Chip(this);
        chip.setId(ViewCompat.generateViewId());
        // The item is stored as the chip's tag so that the close handler can remove that same
        // item, matched by equals, from the selected list.
        chip.setTag(filterSettingsItem);
        chip.setText(PrintHelper.filterName(this, filterSettingsItem));
        chip.setChipBackgroundColorResource(R.color.colorLightLightGray);
        chip.setCloseIconVisible(true);
        chip.setTextColor(getResources().getColor(R.color.colorTextDark));
        chip.setOnCloseIconClickListener(view -> {
            FilterSettingsItem bookingFilter = (FilterSettingsItem) view.getTag();
            mBookingFiltersSelected.remove(bookingFilter);
            updateFilters();
        });
        return chip;
    }

    private void setBookingFilters(ArrayList<FilterSettingsItem> bookingFilters) {
        // Skipped while finishing, so that no fragment transaction or reload is started on an
        // activity that is going away.
        if (isFinishing()) {
            return;
        }
        if (mFragment != null) {
            mFragment.setBookingFilters(bookingFilters, mSelectedTeam);
        } else {
            if (!isFinishing()) {
                // Without a team no fragment is created; the list appears on the first call made
                // after a team has been set.
                if (mSelectedTeam != null) {
                    mFragment = BookingsFragment.newInstance(bookingFilters, mSelectedTeam);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.frame, mFragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }
}
