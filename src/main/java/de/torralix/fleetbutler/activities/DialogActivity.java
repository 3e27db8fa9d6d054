package de.torralix.fleetbutler.activities;

import android.os.Build;

/**
 * Base of the screens shown as a dialog over the previous screen. They fade out when they close.
 * Subclasses set their own layout and width (setDialogActivityWidth) and define setScreenName.
 */
public abstract class DialogActivity extends BaseActivity {

    @SuppressWarnings("deprecation")
    @Override
    void overridePendingTransitionExit() {
        // As in the other screens, the exit animation is only overridden below API 34.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Closes the dialog with its exit animation.
     */
    public void overridePendingTransitionAndFinish() {
        finish();
        overridePendingTransitionExit();
    }
}
