/*
 * onCreate marks the referral screen as shown through TeamHelper. It then reads the message from
 * the selected team and puts it into the text view. The share button sends that same string as
 * plain text through the system chooser. Up navigation closes the screen with its exit transition.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.models.Team;

/**
 * Shows the selected team's referral message and shares it. Once seen, the dashboard's referral
 * button stops swinging.
 */
public class FriendsReferralActivity extends IndividualActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_referral);
        ActivityExtensionKt.setupToolbarWithHome(this);
        // The screen is recorded as shown before any data is read, so it counts even when there is
        // no team or message.
        TeamHelper.setFriendsReferralScreenShown(this);

        Team team = Api.getInstance().getSelectedTeam();
        // With no selected team the message stays null, and the text view is empty.
        String referralMessage = team != null ? team.referralMessage : null;
        TextView message = findViewById(R.id.message);
        message.setText(referralMessage);

        View shareButton = findViewById(R.id.share);
        // A null or empty message disables the button, so the share action is not offered for
        // empty text.
        shareButton.setEnabled(!TextUtils.isEmpty(referralMessage));
        shareButton.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, referralMessage);
            // The chooser asks for a target each time, and its title reuses the share button's
            // label.
            startActivity(Intent.createChooser(intent, getString(R.string.friends_referral_share_button)));
        });
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_FRIENDS_REFERRAL);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen with the exit transition. False is returned because finishing has
        // already left the screen.
        overridePendingTransitionAndFinish();
        return false;
    }
}
