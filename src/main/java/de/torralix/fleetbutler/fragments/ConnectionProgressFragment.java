package de.torralix.fleetbutler.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.VehicleConnectionHelper;

/**
 * The overlay shown while a vehicle is started, locked or unlocked: the way being tried (Bluetooth
 * or mobile network) with its icon, a progress bar that the host moves, and the Bluetooth state.
 * When the bar reaches 100 the host is told, and decides between the success and the failed state.
 * The success state offers the usage instructions and a done button.
 */
public class ConnectionProgressFragment extends Fragment {

    private static final String ARGUMENT_IS_NO_HARDWARE = "ARGUMENT_IS_NO_HARDWARE";
    private static final String ARGUMENT_HAS_USAGE_INSTRUCTIONS = "ARGUMENT_HAS_USAGE_INSTRUCTIONS";
    private static final int PROGRESS_MAX = 100;

    public interface ConnectionProgressListener {
        void onViewReady();

        void onUsageInstructionsClicked();

        void onDoneButtonClicked();

        void onProgressCompleted();
    }

    private ConnectionProgressListener mListener;
    private boolean mIsNoHardware;
    private boolean mHasUsageInstructions;
    private boolean mIsDamageProtocolSupported;

    private ImageView mIcon;
    private TextView mTitle;
    private TextView mLog;
    private ProgressBar mProgressBar;
    private TextView mBluetoothState;
    private TextView mDamageProtocolHint;
    private Button mUsageInstructionsButton;
    private Button mDoneButton;
    private ObjectAnimator mProgressAnimator;

    /**
     * The listener is kept by the instance only, so a fragment restored by the system has none
     * until the host creates a new one.
     */
    public static ConnectionProgressFragment newInstance(ConnectionProgressListener listener, boolean isNoHardware, boolean hasUsageInstructions) {
        ConnectionProgressFragment fragment = new ConnectionProgressFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARGUMENT_IS_NO_HARDWARE, isNoHardware);
        bundle.putBoolean(ARGUMENT_HAS_USAGE_INSTRUCTIONS, hasUsageInstructions);
        fragment.setArguments(bundle);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mIsNoHardware = getArguments().getBoolean(ARGUMENT_IS_NO_HARDWARE, false);
            mHasUsageInstructions = getArguments().getBoolean(ARGUMENT_HAS_USAGE_INSTRUCTIONS, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connection_progress, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIcon = view.findViewById(R.id.connection_progress_icon);
        mTitle = view.findViewById(R.id.connection_progress_title);
        mLog = view.findViewById(R.id.connection_progress_log);
        mProgressBar = view.findViewById(R.id.connection_progress_bar);
        mBluetoothState = view.findViewById(R.id.connection_progress_bluetooth_state);
        mDamageProtocolHint = view.findViewById(R.id.connection_progress_damage_protocol_hint);
        mUsageInstructionsButton = view.findViewById(R.id.connection_progress_usage_instructions);
        mDoneButton = view.findViewById(R.id.connection_progress_done);

        mProgressBar.setMax(PROGRESS_MAX);
        mUsageInstructionsButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onUsageInstructionsClicked();
            }
        });
        mDoneButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDoneButtonClicked();
            }
        });

        setConnectionLogStartState(false);
        switchBluetoothConnectionState(VehicleConnectionHelper.ConnectionStatus.DISCONNECTED);

        if (mListener != null) {
            mListener.onViewReady();
        }
    }

    @Override
    public void onDestroyView() {
        if (mProgressAnimator != null) {
            mProgressAnimator.removeAllListeners();
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
        super.onDestroyView();
    }

    /**
     * Resets the overlay for a new attempt: the bar at 0 and the title of the action. A null
     * shouldLock counts as unlocking (or starting).
     */
    public void setConnectionLogStartState(Boolean shouldLock) {
        if (getView() == null) {
            return;
        }
        cancelProgressAnimation();
        mProgressBar.setProgress(0);
        if (Boolean.TRUE.equals(shouldLock)) {
            mTitle.setText(R.string.connection_progress_lock_title);
        } else if (mIsNoHardware) {
            mTitle.setText(R.string.connection_progress_start_no_hardware_title);
        } else {
            mTitle.setText(R.string.connection_progress_unlock_title);
        }
        mLog.setText(null);
        mIcon.setImageDrawable(null);
        mDamageProtocolHint.setVisibility(View.GONE);
        mUsageInstructionsButton.setVisibility(View.GONE);
        mDoneButton.setVisibility(View.GONE);
    }

    /**
     * The vehicle is started: the bar is full and the user gets the ways on from here.
     */
    public void setConnectionLogSuccessState(Boolean isStarted) {
        if (getView() == null) {
            return;
        }
        cancelProgressAnimation();
        mProgressBar.setProgress(PROGRESS_MAX);
        mTitle.setText(Boolean.TRUE.equals(isStarted) ? R.string.connection_progress_success_title : R.string.connection_progress_done_title);
        mDamageProtocolHint.setVisibility(mIsDamageProtocolSupported ? View.VISIBLE : View.GONE);
        mUsageInstructionsButton.setVisibility(mHasUsageInstructions ? View.VISIBLE : View.GONE);
        mDoneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows which way is tried now.
     */
    public void logConnectionChange(String text, Drawable icon) {
        if (getView() == null) {
            return;
        }
        mLog.setText(text);
        mIcon.setImageDrawable(icon);
    }

    /**
     * Moves the bar to the given value (0 to 100) within duration milliseconds. Reaching 100 tells
     * the listener that the progress is completed.
     */
    public void logConnectionProgress(int to, double duration) {
        if (getView() == null) {
            return;
        }
        cancelProgressAnimation();
        final int target = Math.max(0, Math.min(PROGRESS_MAX, to));
        mProgressAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", mProgressBar.getProgress(), target);
        mProgressAnimator.setDuration((long) duration);
        mProgressAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mIsCancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsCancelled && target >= PROGRESS_MAX && mListener != null) {
                    mListener.onProgressCompleted();
                }
            }
        });
        mProgressAnimator.start();
    }

    public void switchBluetoothConnectionState(VehicleConnectionHelper.ConnectionStatus connectionStatus) {
        if (getView() == null || connectionStatus == null) {
            return;
        }
        switch (connectionStatus) {
            case CONNECTED:
                mBluetoothState.setText(R.string.connection_progress_bluetooth_connected);
                break;
            case CONNECTING:
                mBluetoothState.setText(R.string.connection_progress_bluetooth_connecting);
                break;
            case DISCONNECTED:
                mBluetoothState.setText(R.string.connection_progress_bluetooth_disconnected);
                break;
        }
        // A booking without hardware is never reached over Bluetooth.
        mBluetoothState.setVisibility(mIsNoHardware ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether the success state points to the damage protocol.
     */
    public void setDamageProtocolSupported(boolean isSupported) {
        mIsDamageProtocolSupported = isSupported;
    }

    private void cancelProgressAnimation() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator = null;
        }
    }
}
