/*
 * Shows a transparent, full-width dialog that asks the user to update the app, based on an
 * AppVersionResponse passed in the intent. onCreate picks the title, text and analytics screen
 * from the recommended action. A forced update hides the later button and blocks dismissal by
 * outside touch or back, and the dialog stays open after the store page is launched. A suggested
 * update can be closed with later, back or the update button. Without the extra, the layout's own
 * texts stay and the update button does nothing.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler_sdk.models.AppVersionResponse;
import de.torralix.fleetbutler_sdk.models.EnumAppUpdateAction;

public class AppUpdateActivity extends DialogActivity {

    public static final String ARGUMENT_APP_VERSION = "ARGUMENT_APP_VERSION";

    private AppVersionResponse mAppVersionResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        // The transparent window background lets only the layout's own shapes show around the
        // dialog content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setDialogActivityWidth();

        // This can be null if the extra is missing, so every later use checks it first.
        mAppVersionResponse = getIntent().getParcelableExtra(ARGUMENT_APP_VERSION);

        if (mAppVersionResponse != null) {
            // Any other action leaves the layout's default texts and tracks no specific screen.
            if (mAppVersionResponse.recommendedAction == EnumAppUpdateAction.SUGGEST_UPDATE) {
                final TextView title = findViewById(R.id.title);
                title.setText(getString(R.string.app_update_suggested_update_title));
                final TextView description = findViewById(R.id.description);
                description.setText(getString(R.string.app_update_suggested_update_info_text, getString(R.string.white_label_app_name)));
                AnalyticsHelper.trackCustomScreen(this, "app_update_suggested");
            } else if (mAppVersionResponse.recommendedAction == EnumAppUpdateAction.FORCE_UPDATE) {
                // In a forced update, tapping outside must not close the dialog, because it is the
                // only barrier before using the app.
                this.setFinishOnTouchOutside(false);

                final TextView title = findViewById(R.id.title);
                title.setText(getString(R.string.app_update_required_update_title));
                final TextView description = findViewById(R.id.description);
                description.setText(getString(R.string.app_update_required_update_info_text, getString(R.string.white_label_app_name)));

                View laterButton = findViewById(R.id.later);
                // Hiding later leaves update as the only way out in forced mode; its click
                // listener is still attached below but cannot be reached.
                laterButton.setVisibility(View.GONE);
                AnalyticsHelper.trackCustomScreen(this, "app_update_required");
            }
        }

        View updateButton = findViewById(R.id.update);
        // With no response there is no URL, so the tap is ignored.
        updateButton.setOnClickListener(v -> {
            if (mAppVersionResponse != null) {
                openStorePage(mAppVersionResponse.appUpdateUrl);
            }
        });

        View laterButton = findViewById(R.id.later);
        laterButton.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "app_update");
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed only for a forced update; a null response or any other action falls
        // through to normal back handling.
        if (mAppVersionResponse == null || mAppVersionResponse.recommendedAction != EnumAppUpdateAction.FORCE_UPDATE) {
            super.onBackPressed();
        }
    }

    private void openStorePage(String url) {
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK starts the store or browser in its own task, apart from this dialog's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // A forced update keeps the dialog open, so returning to the app without updating
            // shows it again.
            if (mAppVersionResponse.recommendedAction != EnumAppUpdateAction.FORCE_UPDATE) {
                finish();
            }
        }
    }
}
