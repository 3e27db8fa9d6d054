/*
 * Shows one in-app notification passed in the launching intent. Its title and message fill the
 * layout, and an action button appears only when the notification carries a URL. If the intent
 * lacks the notification, the activity finishes at once. That path and Up navigation both close
 * through overridePendingTransitionAndFinish, so the exit is the same either way.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import android.view.View
import de.torralix.fleetbutler.databinding.ActivityInAppNotificationDetailsBinding
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.UserNotificationsHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.AppUserNotification

class InAppNotificationDetailsActivity : IndividualActivity() {
    private lateinit var binding: ActivityInAppNotificationDetailsBinding

    companion object {
        const val ARGUMENT_IN_APP_NOTIFICATION = "ARGUMENT_IN_APP_NOTIFICATION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInAppNotificationDetailsBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setupToolbarWithHome()
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The caller must put the notification in the intent under ARGUMENT_IN_APP_NOTIFICATION.
        // It is read once here, and the click listener below captures it.
        val parcelable = intent.getParcelableExtra<AppUserNotification>(ARGUMENT_IN_APP_NOTIFICATION)
        if (parcelable != null) {
            binding.title.text = parcelable.title
            binding.textBlock.text = parcelable.message
            // A null or empty url hides the action button and its separator together, so the
            // listener set below can only fire when a URL exists.
            if (!parcelable.url.isNullOrEmpty()) {
                binding.bottomSeparator.visibility = View.VISIBLE
                binding.action.visibility = View.VISIBLE
            } else {
                binding.bottomSeparator.visibility = View.GONE
                binding.action.visibility = View.GONE
            }
            binding.action.setOnClickListener {
                // Custom notifications and all others open the same url, but custom ones pass
                // false, false and the rest pass true, true.
                if (UserNotificationsHelper.isCustomNotification(parcelable)) {
                    WebRoutesHelper.openUrlInChromeTab(this@InAppNotificationDetailsActivity, parcelable.url, false, false)
                } else {
                    WebRoutesHelper.openUrlInChromeTab(this@InAppNotificationDetailsActivity, parcelable.url, true, true)
                }
            }
        } else {
            overridePendingTransitionAndFinish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes through the same finishing call used when the notification extra is
        // missing.
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "in_app_notification_details")
    }

}
