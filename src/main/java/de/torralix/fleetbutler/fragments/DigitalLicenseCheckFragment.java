package de.torralix.fleetbutler.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.jumio.defaultui.JumioActivity;
import com.jumio.sdk.enums.JumioDataCenter;
import com.jumio.sdk.result.JumioResult;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.ModalActivity;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Link;
import de.torralix.fleetbutler_sdk.models.Team;

/**
 * Starts the digital licence check: when consent is needed, the consent text is shown and the
 * start button stays disabled until the user agrees. Starting asks the backend for the check
 * (scoped to the selected team, if any) and hands its licence workflow token to the
 * ID-verification screen. A submitted verification closes the host screen.
 */
public class DigitalLicenseCheckFragment extends Fragment {

    private static final String ARGUMENT_IS_CONSENT_NEEDED = "ARGUMENT_IS_CONSENT_NEEDED";
    private static final String ARGUMENT_CONSENT_TEXT = "ARGUMENT_CONSENT_TEXT";
    private static final String ARGUMENT_SELECTED_TEAM = "ARGUMENT_SELECTED_TEAM";

    private boolean mIsConsentNeeded;
    private String mConsentText;
    private Team selectedTeam;

    private View mStartButton;
    private ProgressBar mProgress;

    /**
     * Registered as a field initializer, because result launchers must be registered before the
     * fragment is created. Cancelling the verification keeps this screen open.
     */
    private final ActivityResultLauncher<Intent> idVerificationResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                    return;
                }
                JumioResult jumioResult = (JumioResult) result.getData().getSerializableExtra(JumioActivity.EXTRA_RESULT);
                if (jumioResult != null && jumioResult.isSuccess()) {
                    if (getActivity() instanceof ModalActivity) {
                        ((ModalActivity) getActivity()).overridePendingTransitionAndFinish();
                    }
                } else if (getActivity() != null) {
                    ErrorHelper.showError(getActivity(), getString(R.string.common_error_message));
                }
            });

    public static DigitalLicenseCheckFragment newInstance(boolean isConsentNeeded, String consentText, Team team) {
        DigitalLicenseCheckFragment fragment = new DigitalLicenseCheckFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_IS_CONSENT_NEEDED, isConsentNeeded);
        args.putString(ARGUMENT_CONSENT_TEXT, consentText);
        args.putParcelable(ARGUMENT_SELECTED_TEAM, team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no consent is asked for and the check runs without a team.
        if (getArguments() == null) {
            return;
        }
        mIsConsentNeeded = getArguments().getBoolean(ARGUMENT_IS_CONSENT_NEEDED, false);
        mConsentText = getArguments().getString(ARGUMENT_CONSENT_TEXT);
        selectedTeam = getArguments().getParcelable(ARGUMENT_SELECTED_TEAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_digital_license_check, container, false);
        mStartButton = view.findViewById(R.id.start_button);
        mProgress = view.findViewById(R.id.progress);

        if (mIsConsentNeeded) {
            TextView consentText = view.findViewById(R.id.consent_text);
            consentText.setText(mConsentText);
            consentText.setVisibility(View.VISIBLE);
            CheckBox consentCheckbox = view.findViewById(R.id.consent_checkbox);
            consentCheckbox.setVisibility(View.VISIBLE);
            mStartButton.setEnabled(false);
            consentCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> mStartButton.setEnabled(isChecked));
        }

        mStartButton.setOnClickListener(v -> performDigitalLicenseCheck());

        return view;
    }

    private void performDigitalLicenseCheck() {
        if (getActivity() == null) {
            return;
        }
        updateProgressVisibility(true);
        Api.ParamsForPerformDigitalLicenseCheckBuilder params = new Api.ParamsForPerformDigitalLicenseCheckBuilder();
        // The start button is only enabled once the user agreed.
        if (mIsConsentNeeded) {
            params.setConsentGiven(true);
        }
        Runnable request = () -> Api.getInstance().performDigitalLicenseCheck(getActivity(), params, new BasicCallback<Link>(getActivity()) {
            @Override
            public void success(Link link) {
                super.success(link);
                if (!isAdded()) {
                    return;
                }
                startIdVerification(link);
            }

            @Override
            public void finished() {
                super.finished();
                if (isAdded()) {
                    updateProgressVisibility(false);
                }
            }
        });

        // As in LicenseCheckHelper, the request is scoped to the team only when it has an id.
        if (selectedTeam != null && selectedTeam.id != null) {
            Api.getInstance().forTeam(String.valueOf(selectedTeam.id), request);
        } else {
            request.run();
        }
    }

    /**
     * A link without a licence workflow token cannot be verified, so an error is shown instead.
     */
    private void startIdVerification(Link link) {
        String token = null;
        if (link != null && link.sdkPayload != null && link.sdkPayload.jumioKyx != null && link.sdkPayload.jumioKyx.licenseWorkflow != null) {
            token = link.sdkPayload.jumioKyx.licenseWorkflow.token;
        }
        if (token == null) {
            ErrorHelper.showError(requireActivity(), getString(R.string.common_error_message));
            return;
        }
        Intent intent = new Intent(requireContext(), JumioActivity.class);
        intent.putExtra(JumioActivity.EXTRA_TOKEN, token);
        intent.putExtra(JumioActivity.EXTRA_DATACENTER, JumioDataCenter.EU.name());
        idVerificationResultLauncher.launch(intent);
    }

    /**
     * The start button makes way for the progress indicator while the request runs.
     */
    private void updateProgressVisibility(boolean visibility) {
        mProgress.setVisibility(visibility ? View.VISIBLE : View.GONE);
        mStartButton.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
    }
}
