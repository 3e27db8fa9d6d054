package de.torralix.fleetbutler.activities;

import android.os.Build;

import de.torralix.fleetbutler.R;

/**
 * Base of the screens that come up from the bottom (opened with slide_from_bottom) and slide back
 * down when they close. Subclasses set their own layout and define setScreenName.
 */
public abstract class ModalActivity extends BaseActivity {

    @SuppressWarnings("deprecation")
    @Override
    void overridePendingTransitionExit() {
        // As in the other screens, the exit animation is only overridden below API 34.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, R.anim.slide_to_bottom);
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
