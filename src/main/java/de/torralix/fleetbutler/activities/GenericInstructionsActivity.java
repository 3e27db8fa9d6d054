package de.torralix.fleetbutler.activities;

import android.os.Bundle;

import de.torralix.fleetbutler.R;

/**
 * Modal screen for instructions: close button, title, introduction, a separator, the content area
 * (R.id.content, filled by subclasses) and an "alright" button. Subclasses hide what they don't
 * use; the toolbar is hidden unless a subclass shows it.
 */
public abstract class GenericInstructionsActivity extends ModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_instructions);

        // Both buttons just close the screen with its exit animation.
        findViewById(R.id.close).setOnClickListener(v -> overridePendingTransitionAndFinish());
        findViewById(R.id.alright).setOnClickListener(v -> overridePendingTransitionAndFinish());
    }

    @Override
    void setScreenName() {
        // Nothing is tracked here: the hosts track their own screen (in onCreate or here).
    }
}
