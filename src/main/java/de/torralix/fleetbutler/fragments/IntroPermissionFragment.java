/*
 * Runs one onboarding slide that asks for a single runtime permission (location, nearby Bluetooth
 * devices or notifications), picked from the fragment arguments. The button and any attempt to
 * leave the slide both call showPermission. It either launches the matching system request or, if
 * the permission is already held, advances through showNextSlide. The request callbacks then
 * either advance or switch the hint and button into a denied state. When the system will no longer
 * show its dialog, the button opens the settings screen instead, and coming back from settings
 * re-runs showPermission. mIsPermissionShownOnce is shared by all these paths and decides whether
 * the host may move past the slide.
 */
package de.torralix.fleetbutler.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.activities.BluetoothPermissionActivity;
import de.torralix.fleetbutler.activities.IntroActivity;
import de.torralix.fleetbutler.activities.LocationPermissionActivity;
import de.torralix.fleetbutler.activities.NotificationPermissionActivity;
import de.torralix.fleetbutler.helper.BluetoothHelper;
import de.torralix.fleetbutler.helper.LocationManagerHelper;
import de.torralix.fleetbutler.helper.NotificationsHelper;
import de.torralix.fleetbutler.helper.OnBoardingHelper;

public class IntroPermissionFragment extends IntroGeneralFragment {
    /**
     * Bundle key under which newInstance stores the permission type's text and onCreate reads it
     * back.
     */
    static String ARGUMENT_PERMISSION_TYPE = "ARGUMENT_PERMISSION_TYPE";

    /**
     * The text of each constant is the form stored in the arguments bundle, and getEnumByValue
     * matches against it.
     */
    public enum EnumPermissionType {
        LOCATION("location"),
        BLUETOOTH("bluetooth"),
        NOTIFICATION("notification");

        private final String text;

        EnumPermissionType(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Reverse of toString using an exact, case-sensitive match over all constants. Null, empty
         * or unmatched text falls back to LOCATION, so "Bluetooth" with a capital B yields
         * LOCATION.
         */
        public static EnumPermissionType getEnumByValue(String text) {
            if (text == null || text.isEmpty()) {
                return LOCATION;
            }
            for (EnumPermissionType e : EnumPermissionType.values()) {
                if (text.equals(e.toString())) {
                    return e;
                }
            }
            return LOCATION;
        }
    }

    /**
     * Set once in onCreate. It stays null when the fragment has no arguments, and then
     * showPermission matches no branch and does nothing.
     */
    private EnumPermissionType mPermissionType;
    /**
     * These views are looked up in onCreateView. The result callbacks and the denied-state methods
     * write to them directly.
     */
    private TextView mHintView;
    private TextView mButtonTitle;
    private View mButton;

    /**
     * Becomes true once a system dialog was launched, once the slide was skipped on an older SDK,
     * or once showNextSlide ran. canMoveFurther returns it, so the host lets the user leave only
     * after at least one of these.
     */
    private boolean mIsPermissionShownOnce = false;

    /**
     * Result code handed to setResultAndFinish of the standalone permission activities when the
     * permission is held.
     */
    private static final int GOT_PERMISSION_RESULT = 3;

    private ActivityResultLauncher<Intent> mPermissionSettingsResultLauncher;
    private ActivityResultLauncher<String[]> mLocationPermissionResultLauncher;
    private ActivityResultLauncher<String[]> mBluetoothPermissionResultLauncher;
    private ActivityResultLauncher<String[]> mNotificationPermissionResultLauncher;

    /**
     * The button's listener is swapped between these two instances: request mode asks again,
     * settings mode opens the system settings.
     */
    private final View.OnClickListener mShowPermissionClickListener = v -> showPermission();
    private final View.OnClickListener mShowSettingsClickListener = v -> showSettings();

    /**
     * Packs the display values and the permission type into arguments so they survive fragment
     * recreation. The type is stored as its text, and the other keys are constants inherited from
     * IntroGeneralFragment.
     */
    public static IntroPermissionFragment newInstance(int backgroundColor,
                                                      int buttonColor,
                                                      int imageDrawableId,
                                                      String title,
                                                      String description,
                                                      EnumPermissionType permissionType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_BACKGROUND_COLOR, backgroundColor);
        bundle.putInt(ARGUMENT_BUTTON_COLOR, buttonColor);
        bundle.putInt(ARGUMENT_IMAGE_DRAWABLE_ID, imageDrawableId);
        bundle.putString(ARGUMENT_TITLE, title);
        bundle.putString(ARGUMENT_DESCRIPTION, description);
        bundle.putString(ARGUMENT_PERMISSION_TYPE, permissionType.toString());
        IntroPermissionFragment fragment = new IntroPermissionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPermissionType = EnumPermissionType.getEnumByValue(getArguments().getString(ARGUMENT_PERMISSION_TYPE));
        }

        // All four launchers are registered here in onCreate, because the Activity Result API
        // requires registration before the fragment is started. This one handles the return from
        // the settings screen: if the helper reports that the permission is no longer needed,
        // showPermission runs again, finds it granted and advances. If the permission is still
        // missing, the button stays in settings mode.
        mPermissionSettingsResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Listen to result if permission is granted
                        if (   (mPermissionType == EnumPermissionType.LOCATION && !(LocationManagerHelper.isLocationPermissionNeeded(activity)))
                                || mPermissionType == EnumPermissionType.BLUETOOTH && !BluetoothHelper.checkIfNeedsBluetoothPermission(activity)
                                || mPermissionType == EnumPermissionType.NOTIFICATION && !NotificationsHelper.checkIfNeedsNotificationPermission(activity)) {
                            showPermission();
                        }
                    }
                }
        );

        // Only fine location decides success here. Coarse location is requested alongside but
        // never inspected, so granting only approximate location takes the denied path.
        mLocationPermissionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    Boolean fineLocationGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (fineLocationGranted != null && fineLocationGranted) {
                        // Skip to next page
                        showNextSlide();
                    } else {
                        // After a denial, a false rationale flag means the system will not show
                        // the dialog again, so the button switches to settings mode. Otherwise the
                        // button stays in request mode and the denial hint appears.
                        if(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                            showLocationPermissionDeniedAndNotShowAgainState();
                        }
                        else {
                            // User denied permission
                            mHintView.setText(getString(R.string.intro_screen_location_permission_denied_hint_text));
                            mButtonTitle.setText(getString(R.string.intro_screen_request_button));
                            mButton.setOnClickListener(mShowPermissionClickListener);
                            mHintView.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Evaluated only on Android 12 (S) and later, and both SCAN and CONNECT must be granted.
        // The rationale flag is checked for SCAN alone.
        mBluetoothPermissionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Boolean nearbyDevicesGranted1 = result.get(Manifest.permission.BLUETOOTH_SCAN);
                        Boolean nearbyDevicesGranted2 = result.get(Manifest.permission.BLUETOOTH_CONNECT);
                        if (nearbyDevicesGranted1 != null && nearbyDevicesGranted1 && nearbyDevicesGranted2 != null && nearbyDevicesGranted2) {
                            // Skip to next page
                            showNextSlide();
                        } else {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)) {
                                showBluetoothPermissionDeniedAndNotShowAgainState();
                            } else {
                                // User denied permission
                                mHintView.setText(getString(R.string.intro_screen_nearby_devices_permission_denied_hint_text));
                                mButtonTitle.setText(getString(R.string.intro_screen_request_button));
                                mButton.setOnClickListener(mShowPermissionClickListener);
                                mHintView.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });

        mNotificationPermissionResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    // Evaluated only on Android 13 (TIRAMISU) and later, where POST_NOTIFICATIONS
                    // is a runtime permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Boolean notificationPermissionGranted = result.get(Manifest.permission.POST_NOTIFICATIONS);
                        if (notificationPermissionGranted != null && notificationPermissionGranted) {
                            // Skip to next page
                            showNextSlide();
                        } else {
                            if(!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)){
                                showNotificationPermissionDeniedAndNotShowAgainState();
                            }
                            else {
                                // User denied permission
                                mHintView.setText(getString(R.string.intro_screen_notifications_permission_denied_hint_text));
                                mButtonTitle.setText(getString(R.string.intro_screen_request_button));
                                mButton.setOnClickListener(mShowPermissionClickListener);
                                mHintView.setVisibility(View.VISIBLE);
                            }

                        }

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_intro_permission, container, false);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(mImageDrawableId);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.info_text)).setText(mDescription);

        // The slide always starts in request mode; the denied states replace this listener later.
        mHintView = view.findViewById(R.id.hint);
        mButtonTitle = view.findViewById(R.id.button_title);
        mButton = view.findViewById(R.id.allow);
        mButton.setOnClickListener(mShowPermissionClickListener);

        // Records through OnBoardingHelper that the notification slide was displayed. This happens
        // on every view creation of such a slide.
        if (mPermissionType == EnumPermissionType.NOTIFICATION && getContext() != null) {
            OnBoardingHelper.setNotificationPermissionViewShowed(getContext());
        }

        return view;
    }

    @Override
    public boolean canMoveFurther() {
        return mIsPermissionShownOnce;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        showPermission();
        return null;
    }

    /**
     * Does nothing when the fragment is detached or the activity is finishing. In each branch, a
     * missing permission is launched as a request and the slide is marked as shown. A granted
     * permission resets the button to request mode and advances. On older SDKs the Bluetooth and
     * notification branches only set the flag without advancing, so the user moves on through the
     * host's own navigation.
     */
    private void showPermission() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mPermissionType == EnumPermissionType.LOCATION) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Fine and coarse location are requested together in one system dialog.
                mLocationPermissionResultLauncher.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
                mIsPermissionShownOnce = true;
            } else {
                mButton.setOnClickListener(mShowPermissionClickListener);
                showNextSlide();
            }
        } else if (mPermissionType == EnumPermissionType.BLUETOOTH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    mBluetoothPermissionResultLauncher.launch(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
                    mIsPermissionShownOnce = true;
                } else {
                    mButton.setOnClickListener(mShowPermissionClickListener);
                    showNextSlide();
                }
            } else {
                // BT stuff is only possible with permissions from Android 12 on, so skip this
                mIsPermissionShownOnce = true;
            }
        } else if (mPermissionType == EnumPermissionType.NOTIFICATION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if(ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    mNotificationPermissionResultLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
                    mIsPermissionShownOnce = true;
                } else {
                    mButton.setOnClickListener(mShowPermissionClickListener);
                    showNextSlide();
                }
            } else {
                // Notifications are only handled separately from Android 13 on, so skip it otherwise
                mIsPermissionShownOnce = true;
            }
        }
    }

    /**
     * All three denied-permanently states follow one pattern: they set a hint text, relabel the
     * button for settings, and point the listener at showSettings. The Bluetooth variant reuses
     * the hint text of the ordinary Bluetooth denial.
     */
    private void showLocationPermissionDeniedAndNotShowAgainState() {
        mHintView.setText(getString(R.string.intro_screen_location_permission_denied_not_show_again_hint_text));
        mButtonTitle.setText(getString(R.string.intro_screen_change_settings_button));
        mButton.setOnClickListener(mShowSettingsClickListener);
        mHintView.setVisibility(View.VISIBLE);
    }

    private void showBluetoothPermissionDeniedAndNotShowAgainState() {
        mHintView.setText(getString(R.string.intro_screen_nearby_devices_permission_denied_hint_text));
        mButtonTitle.setText(getString(R.string.intro_screen_change_settings_button));
        mButton.setOnClickListener(mShowSettingsClickListener);
        mHintView.setVisibility(View.VISIBLE);
    }

    private void showNotificationPermissionDeniedAndNotShowAgainState() {
        mHintView.setText(getString(R.string.intro_screen_notifications_permission_denied_hint_text));
        mButtonTitle.setText(getString(R.string.intro_screen_change_settings_button));
        mButton.setOnClickListener(mShowSettingsClickListener);
        mHintView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the flag whenever an activity is attached, even if the host is none of the listed
     * types. In that case nothing else happens.
     */
    private void showNextSlide() {
        Activity activity = getActivity();
        if (activity != null) {
            mIsPermissionShownOnce = true;
            if (activity instanceof IntroActivity) {
                // go to the next page after a short delay
                final Handler handler = new Handler();
                IntroActivity introActivity = (IntroActivity) activity;
                handler.postDelayed(introActivity::goToNextPage, 250);
            } else if (activity instanceof LocationPermissionActivity) {
                // permission granted
                ((LocationPermissionActivity) activity).setResultAndFinish(GOT_PERMISSION_RESULT);
            } else if (activity instanceof BluetoothPermissionActivity) {
                // permission granted
                ((BluetoothPermissionActivity) activity).setResultAndFinish(GOT_PERMISSION_RESULT);
            } else if (activity instanceof NotificationPermissionActivity) {
                // permission granted
                ((NotificationPermissionActivity) activity).setResultAndFinish(GOT_PERMISSION_RESULT);
            }
        }
    }

    /**
     * Uses the settings intent from LocationManagerHelper for every permission type. If that
     * intent is null, the click does nothing.
     */
    private void showSettings() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = LocationManagerHelper.getPermissionSettingsIntent(activity);
            if (intent != null) {
                mPermissionSettingsResultLauncher.launch(intent);
            }
        }
    }
}
