package de.torralix.fleetbutler.activities;

import android.os.Build;

import de.torralix.fleetbutler.R;

/**
 * Base of the full screens that are pushed in from the right. Closing them slides them out to the
 * right again. Subclasses still define setScreenName.
 */
public abstract class IndividualActivity extends BaseActivity {

    @SuppressWarnings("deprecation")
    @Override
    void overridePendingTransitionExit() {
        // As in the other screens, the exit animation is only overridden below API 34.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, R.anim.slide_to_right);
        }
    }

    /**
     * Closes the screen with its exit animation. The transition is set after finish so that it
     * belongs to this screen's closing.
     */
    public void overridePendingTransitionAndFinish() {
        finish();
        overridePendingTransitionExit();
    }
}
