/*
 * Hosts the manual license check screen. It reads an optional team, a fallback flag and a
 * minimal-view flag from the launching intent, adapts the inherited instruction layout, and puts a
 * ManualLicenseCheckFragment with the team and fallback flag into the content area. The
 * minimal-view flag, kept in a field, chooses between two layouts: a toolbar with an up arrow, or
 * the full header with a dark status bar. The same flag later picks the exit animation used when
 * navigating up finishes the activity.
 */
package de.torralix.fleetbutler.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.fragments.ManualLicenseCheckFragment;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler_sdk.models.Team;

public class ManualLicenseCheckActivity extends GenericInstructionsActivity {

    public static final String ARGUMENT_SELECTED_TEAM = "ARGUMENT_SELECTED_TEAM";
    public static final String ARGUMENT_IS_MINIMAL_VIEW = "ARGUMENT_IS_MINIMAL_VIEW";
    public static final String ARGUMENT_IS_FALLBACK = "ARGUMENT_IS_FALLBACK";

    /**
     * Kept in a field because the exit animation is chosen after onCreate and depends on the view
     * mode.
     */
    private boolean mIsMinimalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra gives false here and a null team below, so the fragment then
        // runs a non-fallback check without a team.
        boolean isFallback = getIntent() != null && getIntent().getBooleanExtra(ARGUMENT_IS_FALLBACK, false);

        Team selectedTeam = getIntent() != null ? getIntent().getParcelableExtra(ARGUMENT_SELECTED_TEAM) : null;
        mIsMinimalView = getIntent() != null && getIntent().getBooleanExtra(ARGUMENT_IS_MINIMAL_VIEW, false);

        if (mIsMinimalView) {
            // From Android 15 on, the decor view is padded by the system bar insets so the toolbar
            // and content stay clear of the status and navigation bars; the insets are returned
            // unconsumed so child views still receive them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
            }
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView title = findViewById(R.id.title);

            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The action bar takes whatever text the title view holds at this point, because
                // the title view is hidden just below and only gets its new text later.
                actionBar.setTitle(title.getText());
            }

            findViewById(R.id.close).setVisibility(View.GONE);
            findViewById(R.id.introduction).setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        } else {
            setDarkStatusBar();
        }

        findViewById(R.id.separator).setVisibility(View.GONE);
        findViewById(R.id.alright).setVisibility(View.GONE);
        TextView header = findViewById(R.id.title);
        header.setText(getString(R.string.manual_license_validation_title));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, ManualLicenseCheckFragment.newInstance(isFallback, selectedTeam))
                .commit();
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "manual_license_validation");
    }

    @Override
    void overridePendingTransitionExit() {
        // On Android 14 and later no exit animation is overridden here. Below that, the minimal
        // view slides out to the right and the full variant slides out to the bottom.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(0, mIsMinimalView ? R.anim.slide_to_right : R.anim.slide_to_bottom);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        overridePendingTransitionExit();
        return false;
    }
}
