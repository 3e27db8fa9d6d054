package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.isInternalToApp
import de.torralix.fleetbutler.fragments.IntroGeneralFragment
import de.torralix.fleetbutler.fragments.IntroPermissionFragment
import de.torralix.fleetbutler.fragments.IntroUserPinFragment
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BluetoothHelper
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.NotificationsHelper
import de.torralix.fleetbutler.helper.OnBoardingHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import me.relex.circleindicator.CircleIndicator3

/**
 * Onboarding after the sign-in: one slide for each permission that is still missing (location,
 * nearby devices, notifications) and the creation of the user PIN. The slides move on by
 * themselves once their step is done (goToNextPage); the next button moves on only when the slide
 * allows it. After the last slide, or on Back, the screen closes and opens the screen the routing
 * chose ([ARGUMENT_FORWARD_INTENT], internal intents only).
 */
class IntroActivity : IndividualActivity() {

    private lateinit var mSlides: List<IntroGeneralFragment>
    private var mCurrentPosition = 0
    private lateinit var mIndicator: CircleIndicator3
    private lateinit var mNextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        mSlides = getSlides()
        // Nothing left to show, e.g. when the permissions were granted meanwhile.
        if (mSlides.isEmpty()) {
            finishIntro()
            return
        }

        mIndicator = findViewById(R.id.intro_indicator)
        mIndicator.visibility = if (mSlides.size > 1) View.VISIBLE else View.INVISIBLE
        mIndicator.createIndicators(mSlides.size, 0)
        mNextButton = findViewById(R.id.intro_next)
        mNextButton.setOnClickListener { onNextClicked() }
        // After a recreation the slides start again from the first one that is still needed.
        showSlide(0)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "intro")
    }

    /**
     * Back leaves the remaining slides out.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        finishIntro()
    }

    /**
     * Shows the next slide, or closes the intro after the last one.
     */
    fun goToNextPage() {
        if (isFinishing) return
        if (mCurrentPosition + 1 < mSlides.size) {
            showSlide(mCurrentPosition + 1)
        } else {
            finishIntro()
        }
    }

    private fun finishIntro() {
        intent.getParcelableExtra<Intent>(ARGUMENT_FORWARD_INTENT)?.takeIf { it.isInternalToApp() }?.let { startActivity(it) }
        overridePendingTransitionAndFinish()
    }

    private fun showSlide(position: Int) {
        mCurrentPosition = position
        val slide = mSlides[position]
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.intro_container, slide)
            .commit()
        mIndicator.animatePageSelected(position)
        applySlideColors(slide)
    }

    private fun onNextClicked() {
        val slide = mSlides[mCurrentPosition]
        if (slide.canMoveFurther()) {
            goToNextPage()
        } else {
            slide.cantMoveFurtherErrorMessage()?.let {
                AcknowledgementHelper.showAcknowledgement(this, it, null, AcknowledgementHelper.EnumAlertContext.WARNING)
            }
        }
    }

    /**
     * The background and the next button take the colours the slide was created with.
     */
    private fun applySlideColors(slide: IntroGeneralFragment) {
        val arguments = slide.arguments ?: return
        val backgroundColor = arguments.getInt(IntroGeneralFragment.ARGUMENT_BACKGROUND_COLOR)
        val buttonColor = arguments.getInt(IntroGeneralFragment.ARGUMENT_BUTTON_COLOR)
        if (backgroundColor != 0) {
            findViewById<View>(R.id.intro_root).setBackgroundColor(ContextCompat.getColor(this, backgroundColor))
        }
        if (buttonColor != 0) {
            mNextButton.setTextColor(ContextCompat.getColor(this, buttonColor))
        }
    }

    private fun getSlides(): List<IntroGeneralFragment> {
        val slides = ArrayList<IntroGeneralFragment>()
        if (LocationManagerHelper.isLocationPermissionNeeded(this)) {
            slides.add(IntroPermissionFragment.newInstance(
                R.color.colorAccent,
                R.color.colorTextDark,
                R.drawable.ic_location_24dp,
                getString(R.string.intro_screen_location_permission_title_label),
                getString(R.string.intro_screen_location_grant_permission_info_text),
                IntroPermissionFragment.EnumPermissionType.LOCATION
            ))
        }
        if (BluetoothHelper.checkIfNeedsBluetoothPermission(this)) {
            slides.add(IntroPermissionFragment.newInstance(
                R.color.colorAccent,
                R.color.colorTextDark,
                R.drawable.ic_nearby_devices,
                getString(R.string.intro_screen_nearby_devices_permission_title_label),
                getString(R.string.intro_screen_nearby_devices_grant_permission_info_text),
                IntroPermissionFragment.EnumPermissionType.BLUETOOTH
            ))
        }
        if (isNotificationSlideNeeded(this)) {
            slides.add(IntroPermissionFragment.newInstance(
                R.color.colorAccent,
                R.color.colorTextDark,
                R.drawable.ic_outline_notifications_white_24,
                getString(R.string.intro_screen_notifications_title_label),
                getString(R.string.intro_screen_notifications_info_text),
                IntroPermissionFragment.EnumPermissionType.NOTIFICATION
            ))
        }
        if (isCreatePinSlideNeeded(this)) {
            slides.add(IntroUserPinFragment.newInstance(
                R.color.colorAccent,
                R.color.colorTextDark,
                R.drawable.img_lock_checkmark_3d_image,
                getString(R.string.intro_screen_pin_title_label),
                getString(R.string.intro_screen_pin_info_text),
                false,
                false
            ))
        }
        return slides
    }

    companion object {
        const val ARGUMENT_FORWARD_INTENT = "ARGUMENT_FORWARD_INTENT"

        private fun isNotificationSlideNeeded(activity: Activity): Boolean {
            return NotificationsHelper.checkIfNeedsNotificationPermission(activity)
                    && !OnBoardingHelper.getNotificationPermissionViewShowedStatus(activity)
        }

        private fun isCreatePinSlideNeeded(activity: Activity): Boolean {
            return UserPinHelper.isPinCreationNeeded(activity)
                    && !OnBoardingHelper.getCreatePinViewShowedStatus(activity)
        }

        /**
         * The intro runs while an onboarding view is still to be shown once (notifications, PIN),
         * as OnBoardingHelper remembers them; the permission slides come along while they are
         * missing. Otherwise the dashboard asks for the permissions when they are needed.
         */
        @JvmStatic
        fun isIntroNeeded(activity: Activity): Boolean {
            return isNotificationSlideNeeded(activity) || isCreatePinSlideNeeded(activity)
        }
    }
}
