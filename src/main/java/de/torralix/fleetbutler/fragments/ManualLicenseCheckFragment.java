/*
 * Shows the signed-in user's driver's license number next to a team-specific info text. The number
 * is loaded from the account API when the view is created, and the user can edit it in a dialog
 * that saves it through an account update. Both network calls show a progress indicator in place
 * of the number until the callback's finished runs. The fallback flag only adds a warning note
 * with an icon.
 */
package de.torralix.fleetbutler.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.User;

public class ManualLicenseCheckFragment extends Fragment {

    private static final String ARGUMENT_IS_FALLBACK = "ARGUMENT_IS_FALLBACK";
    private static final String ARGUMENT_SELECTED_TEAM = "ARGUMENT_SELECTED_TEAM";
    private boolean mIsFallback;
    /**
     * Read from the arguments as a Parcelable and passed unchanged to TeamHelper. It stays null
     * when there are no arguments.
     */
    private Team selectedTeam;

    private TextView mDriversLicenseNumber;
    private ProgressBar mProgress;

    public static ManualLicenseCheckFragment newInstance(boolean isFallback, Team team) {

        ManualLicenseCheckFragment fragment = new ManualLicenseCheckFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_IS_FALLBACK, isFallback);
        args.putParcelable(ARGUMENT_SELECTED_TEAM, team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mIsFallback keeps its default of false and selectedTeam stays null.
        if (getArguments() == null) {
            return;
        }
        mIsFallback = getArguments().getBoolean(ARGUMENT_IS_FALLBACK, false);
        selectedTeam = getArguments().getParcelable(ARGUMENT_SELECTED_TEAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manual_license_check, container, false);
        mDriversLicenseNumber = view.findViewById(R.id.drivers_license);
        mProgress = view.findViewById(R.id.progress);

        // Must come after both view fields are assigned, because updateProgressVisibility touches
        // them at once.
        loadCurrentLicenseNumber();

        TextView tvInfo = view.findViewById(R.id.info);
        tvInfo.setText(TeamHelper.getManualLicenseValidationInfo(selectedTeam));

        if (mIsFallback) {
            TextView tvFallbackInfo = view.findViewById(R.id.fallback_note);
            tvFallbackInfo.setVisibility(View.VISIBLE);
            if (getContext() != null) {
                // The warning icon is added only when a context is available. The note itself is
                // shown either way.
                tvFallbackInfo.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_warning_outline_yellow_24dp), null, null, null);
            }
        }

        View frame = view.findViewById(R.id.drivers_license_frame);
        frame.setOnClickListener(v -> showEditLicenseNumberDialog());

        return view;
    }

    /**
     * The dialog is prefilled with the number currently displayed, and the soft input mode opens
     * the keyboard along with the dialog. OK sends the text exactly as typed, and Cancel only
     * closes the dialog.
     */
    private void showEditLicenseNumberDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        View layout = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_single_input, null);
        EditText input = layout.findViewById(R.id.input_field);

        input.setText(mDriversLicenseNumber.getText().toString());
        input.requestFocus();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.WhiteLabelAlertDialog);
        builder.setTitle(R.string.account_license_number_label);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String driversLicenseNumber = input.getText().toString();
            updateDriversLicenseNumber(driversLicenseNumber);
            dialog.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    private void updateDriversLicenseNumber(String driversLicenseNumber) {
        if (getActivity() == null) {
            return;
        }
        updateProgressVisibility(true);
        Api.ParamsForUpdateAccountBuilder paramsBuilder = new Api.ParamsForUpdateAccountBuilder();
        // Empty input is sent as null. TextUtils.isEmpty checks only for null or zero length, so a
        // single space " " is sent unchanged.
        paramsBuilder.setLicenseNumber(TextUtils.isEmpty(driversLicenseNumber) ? null : driversLicenseNumber);
        Api.getInstance().updateAccount(getActivity(), paramsBuilder, new BasicCallback<User>(getActivity()) {
            @Override
            public void success(User data) {
                // Displays the number the server returns rather than the typed text.
                setDriversLicenseNumber(data.licenseNumber);
            }

            @Override
            public void finished() {
                super.finished();
                updateProgressVisibility(false);
            }
        });
    }

    /**
     * Null or empty input leaves the previous text in place, so a cleared license number does not
     * blank the view.
     */
    private void setDriversLicenseNumber(String licenseNumber) {
        if (!TextUtils.isEmpty(licenseNumber)) {
            mDriversLicenseNumber.setText(licenseNumber);
        }
    }

    private void loadCurrentLicenseNumber() {
        if (getActivity() == null) {
            return;
        }
        updateProgressVisibility(true);
        Api.getInstance().getAccount(getActivity(), new BasicCallback<User>(getActivity()) {
            @Override
            public void success(User data) {
                // Skips the view update when the fragment is no longer added by the time the
                // account arrives.
                if (!isAdded()) {
                    return;
                }
                setDriversLicenseNumber(data.licenseNumber);
            }

            @Override
            public void finished() {
                super.finished();
                updateProgressVisibility(false);
            }
        });
    }

    /**
     * The number uses INVISIBLE so it keeps its layout space while the progress bar is shown in
     * its place.
     */
    private void updateProgressVisibility(boolean visibility) {
        mProgress.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mDriversLicenseNumber.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
    }
}
