/*
 * Takes the number of pending actions from the intent, fills the text with the matching plural
 * form, and sets a result only when "show" is tapped. The caller tells the two outcomes apart by
 * the result code alone, since no data is returned.
 */
package de.torralix.fleetbutler.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;

/**
 * Dialog telling how many in-app notifications need an action. "Show" returns
 * RESULT_SHOW_NOTIFICATIONS, on which the dashboard opens the message centre; "later" and back
 * close it without a result.
 */
public class ActionRequiredDialogActivity extends DialogActivity {

    public static final String ARGUMENT_NUMBER_OF_ACTIONS = "ARGUMENT_NUMBER_OF_ACTIONS";
    /**
     * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell "show" apart
     * from "later" or back, which both yield RESULT_CANCELED.
     */
    public static final int RESULT_SHOW_NOTIFICATIONS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_required_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setDialogActivityWidth();

        // A missing extra gives 0. The number both picks the plural form and fills the
        // placeholder; with 3 the "other" form is chosen and reads 3.
        int numberOfActions = getIntent().getIntExtra(ARGUMENT_NUMBER_OF_ACTIONS, 0);
        TextView description = findViewById(R.id.description);
        description.setText(getResources().getQuantityString(R.plurals.action_required_description, numberOfActions, numberOfActions));

        findViewById(R.id.show).setOnClickListener(v -> {
            // The result has to be set before finishing, because the caller receives the result
            // that is set when the activity finishes.
            setResult(RESULT_SHOW_NOTIFICATIONS);
            overridePendingTransitionAndFinish();
        });
        // No result is set here, so the caller sees RESULT_CANCELED.
        findViewById(R.id.later).setOnClickListener(v -> overridePendingTransitionAndFinish());
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "action_required");
    }
}
