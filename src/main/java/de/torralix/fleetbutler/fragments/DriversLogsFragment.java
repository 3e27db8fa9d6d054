/*
 * Shows a booking's drivers logs in a paged list and lets the user reclassify a log through a
 * context menu, sending the change to the API. The booking arrives as a parcelable argument set by
 * newInstance and is read in onCreate, before onCreateView builds the adapter with it. Tapping a
 * row opens its context menu; onCreateContextMenu records the tapped log from the view tag, and
 * onContextItemSelected maps the chosen item to a kind and calls updateDriversLog. Choosing
 * official first goes through a purpose dialog whose OK button calls updateDriversLog again with
 * the entered text. Pull-to-refresh reloads the adapter, and the spinner stops when a page has
 * loaded.
 */
package de.torralix.fleetbutler.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.DriversLogsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.DriversLog;
import de.torralix.fleetbutler_sdk.models.EnumDriversLogKind;

public class DriversLogsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key under which newInstance stores the booking and onCreate reads it back.
     */
    private static final String ARGUMENT_BOOKING = "ARGUMENT_BOOKING";
    private DriversLogsAdapter mDriversLogsAdapter;
    private Booking mBooking;
    /**
     * The log whose context menu is open; set in onCreateContextMenu and cleared once a kind has
     * been applied, with null meaning there is nothing to act on.
     */
    private DriversLog mContextMenuDriversLog;

    public static DriversLogsFragment newInstance(Booking booking) {
        DriversLogsFragment driversLogsFragment = new DriversLogsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_BOOKING, booking);
        driversLogsFragment.setArguments(args);
        return driversLogsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments mBooking stays null and is passed as null to the adapter in
            // onCreateView.
            mBooking = getArguments().getParcelable(ARGUMENT_BOOKING);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drivers_logs, container, false);
        RecyclerView recycler = view.findViewById(R.id.recycler_view);
        mDriversLogsAdapter = new DriversLogsAdapter(mBooking);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(mDriversLogsAdapter);
        // Tapping a row opens the context menu for that row's view; this is skipped while the
        // fragment is not attached to an activity.
        mDriversLogsAdapter.setOnItemClickListener((view1, obj) -> {
            if (getActivity() == null) return;
            getActivity().openContextMenu(view1);
        });
        mDriversLogsAdapter.applyScrollListener(recycler, new LinearLayoutManager(getContext()));
        mDriversLogsAdapter.setOnCreateContextMenuListener(this);
        TextView empty = view.findViewById(R.id.empty);
        empty.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mDriversLogsAdapter.applyEmptyState(recycler, empty);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Each loaded page ends the swipe-refresh spinner that onRefresh started.
        mDriversLogsAdapter.setOnPageLoadedListener((v, loadMoreInstances) -> swipeRefreshLayout.setRefreshing(false));

        return view;
    }

    /**
     * Handles context menu events on drivers logs.
     * Gets called when the context menu of a drivers log is opened.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (getActivity() == null) return;

        //Set the driversLog the opened context menu belongs to
        mContextMenuDriversLog = null;
        // The tapped log is read from the view's tag stored under the drivers_log_kind ID.
        Object driversLogTag = v.getTag(R.id.drivers_log_kind);
        if (driversLogTag instanceof DriversLog) {
            mContextMenuDriversLog = (DriversLog) driversLogTag;
        }

        menu.setHeaderTitle(getString(R.string.drivers_logs_choose_type_title));
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.drivers_log, menu);
    }

    /**
     * Handles clicks on a context menu item
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // With no recorded log the item is still reported as handled by returning true.
        if (mContextMenuDriversLog == null) {
            return true;
        }

        // Determine the selected kind
        EnumDriversLogKind selectedKind = null;
        switch (item.getItemId()) {
            case R.id.action_set_kind_personal:
                selectedKind = EnumDriversLogKind.PERSONAL;
                break;
            case R.id.action_set_kind_official:
                selectedKind = EnumDriversLogKind.OFFICIAL;
                break;
            case R.id.action_set_kind_drive_home:
                selectedKind = EnumDriversLogKind.DRIVE_HOME;
                break;
        }
        // Items other than the three kind actions fall through to the default handling.
        if (selectedKind == null) {
            return super.onContextItemSelected(item);
        }

        // A null purpose sends OFFICIAL to the purpose dialog, while PERSONAL and DRIVE_HOME are
        // applied at once with their purpose cleared to null.
        updateDriversLog(mContextMenuDriversLog, selectedKind, null);
        // clear the previously selected drivers log
        mContextMenuDriversLog = null;
        return true;
    }

    /**
     * Method to update the data of the given drivers log via the API.
     * Adjusts the displayed data to the changes while the API updates the real data.
     */
    private void updateDriversLog(DriversLog driversLog, EnumDriversLogKind newKind, @Nullable String purpose) {
        // A log without an id cannot be addressed through the API, and a detached fragment has no
        // context for the call, so both cases do nothing.
        if (driversLog.id == null || getContext() == null) {
            return;
        }

        // for kind official we must get the purpose from the user
        if (newKind == EnumDriversLogKind.OFFICIAL && purpose == null) {
            openEnterPurposeDialog(driversLog.purpose, driversLog);
            return;
        }

        // Update the UI to immediately show the changes
        driversLog.incomplete = false;
        driversLog.purpose = purpose;
        driversLog.kind = newKind;
        mDriversLogsAdapter.notifyDataSetChanged();

        // Call the API to update the real data
        Api.ParamsForUpdateDriversLogBuilder params = new Api.ParamsForUpdateDriversLogBuilder();
        params.setKind(newKind);
        params.setPurpose(purpose);
        // The response goes to a BasicCallback bound to the context, with nothing overridden here.
        Api.getInstance().updateDriversLog(getContext(), driversLog.id, params, new BasicCallback<DriversLog>(getContext()) {
        });
    }

    /**
     * Method to open the dialog which allows the user to enter a purpose
     */
    private void openEnterPurposeDialog(String currentPurpose, DriversLog driversLog) {
        if (getContext() == null) {
            return;
        }
        EditText purpose = new EditText(getContext());
        if (currentPurpose != null) {
            // append leaves the cursor after the existing purpose so the user can edit it straight
            // away.
            purpose.append(currentPurpose);
        }

        AlertDialog dialog = new MaterialAlertDialogBuilder(getContext(), R.style.WhiteLabelAlertDialog)
                .setTitle(R.string.drivers_logs_purpose_label)
                .setMessage(R.string.drivers_logs_purpose_info_text)
                .setView(purpose)
                .setPositiveButton(android.R.string.ok, null) //Set to null. We override the onclick
                .create();

        // The positive button's click handler is replaced after showing, because the dialog's
        // default handler would dismiss it before the input could be checked.
        dialog.setOnShowListener(getOnShowListenerPurposeDialog(purpose, driversLog));
        dialog.show();
    }

    private DialogInterface.OnShowListener getOnShowListenerPurposeDialog(EditText purpose, DriversLog driversLog) {
        return dialog -> {
            // getButton is called inside the show listener because the dialog's buttons only exist
            // once it has been shown.
            Button purposeSubmit = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            purposeSubmit.setOnClickListener(getOnClickListenerPurposeDialogPositiveButton(dialog, purpose, driversLog));
        };
    }

    private View.OnClickListener getOnClickListenerPurposeDialogPositiveButton(DialogInterface dialog, EditText purpose, DriversLog driversLog) {
        return view -> {
            // Only an empty field is rejected; whitespace such as "  " passes as a purpose, and on
            // rejection the dialog stays open with an error on the field.
            if (purpose.getText().toString().isEmpty()) {
                purpose.setError(getString(R.string.drivers_logs_purpose_required_error));
                return;
            }

            // Passing a non-null purpose makes updateDriversLog skip the dialog branch and apply
            // OFFICIAL directly.
            updateDriversLog(driversLog, EnumDriversLogKind.OFFICIAL, purpose.getText().toString());

            dialog.dismiss();
        };
    }

    @Override
    public void onRefresh() {
        if (getContext() != null) {
            // Skipped while detached, since reload needs a context; the spinner is stopped by the
            // page-loaded listener set in onCreateView.
            mDriversLogsAdapter.reload(getContext(), false);
        }
    }
}
