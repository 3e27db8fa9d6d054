/*
 * Walks the user through a short series of pager pages after a booking starts. onCreate reads the
 * booking and an optional damage protocol from the intent and builds the step list once from the
 * vehicle type, charging state, keyfob support and damage-assessment feature. It then hands the
 * list to the pager adapter. The fragments report back through the listener callbacks: next moves
 * forward or closes on the last page, and the FAQ callbacks open FAQOverviewActivity with a
 * filter. Each way out finishes the activity with RESULT_CANCELED.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.BookingStartedStepsAdapter
import de.torralix.fleetbutler.adapter.BookingStartedStepsAdapter.EnumBookingStartedStep
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.fragments.BookingStartedStepFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.BookingHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.models.FAQItem
import de.torralix.fleetbutler.models.VehicleFAQ
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.EnumOnOffState
import me.relex.circleindicator.CircleIndicator3
import javax.inject.Inject

/**
 * Shows the steps to go through once a booking has started.
 */
@AndroidEntryPoint
class BookingStartedStepsActivity : Hilt_BookingStartedStepsActivity(), BookingStartedStepFragment.BookingStartedStepListener {

    /**
     * Decides whether the damage protocol step is put first in the step list.
     */
    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper

    /**
     * Assigned only after the intent check in onCreate succeeds, so later callbacks depend on
     * onCreate having gone past that check.
     */
    private lateinit var mBooking: Booking
    /**
     * Optional and passed through to the adapter, which may receive null.
     */
    private var mDamageProtocol: DamageProtocol? = null
    private lateinit var stepsPager: ViewPager2
    /**
     * Fixed for the life of the activity, and onNextClicked compares the pager position against
     * its last index.
     */
    private lateinit var steps: List<EnumBookingStartedStep>

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "booking_started_steps")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_started_steps)
        // The as? cast turns a missing extra or an extra of another type into null, which closes
        // the screen before any lateinit field is used.
        val booking = intent.getParcelableExtra<Parcelable>(ARGUMENT_BOOKING) as? Booking
        if (booking == null) {
            closeActivity()
            return
        }
        mBooking = booking
        mDamageProtocol = intent.getParcelableExtra(ARGUMENT_DAMAGE_PROTOCOL)
        stepsPager = findViewById(R.id.steps_pager)
        steps = getBookingStartedSteps()
        val pagerAdapter = BookingStartedStepsAdapter(this, steps, mBooking, mDamageProtocol, this)
        stepsPager.adapter = pagerAdapter
        // The dot indicator is attached only when there is more than one page, so a booking with
        // just a success step shows no dots.
        if (steps.size > 1) {
            val circleIndicator = findViewById<CircleIndicator3>(R.id.steps_indicator)
            circleIndicator.setViewPager(stepsPager)
        }
        findViewById<View>(R.id.close).setOnClickListener { closeActivity() }
    }

    /**
     * Determines the steps that need to be shown depending on the booked vehicle.
     *
     * @return The list of steps to show for a certain booking
     */
    private fun getBookingStartedSteps(): List<EnumBookingStartedStep> {
        val steps: MutableList<EnumBookingStartedStep> = ArrayList()
        val isBike = CarHelper.isBike(mBooking.car?.vehicleType)
        val isElectricBike = CarHelper.isElectricBike(mBooking.car)
        val isScooter = CarHelper.isScooter(mBooking.car?.vehicleType)
        val supportsKeyfob = BookingHelper.supportsKeyfob(mBooking)
        // Null when the inherited connection helper or its car state is absent, and in that case
        // the detach-cable step is skipped.
        val carState = mVehicleConnectionHelper?.carState

        // add damage protocol step if damage assessment is advertised for this booking
        if (damageHandlerHelper.featureAdvertiseDamageAssessment(this, mBooking)) {
            steps.add(EnumBookingStartedStep.DAMAGE_PROTOCOL_STEP)
        }
        // Example: a charging scooter with a keyfob and damage assessment advertised gets
        // DAMAGE_PROTOCOL, DETACH_CABLE, GRAB_HELMET, REMOVE_KEY and SUCCESS in that order, while
        // an electric bike gets DETACH_BIKE_CABLE then SUCCESS_BIKE. Each branch ends with a
        // success step, so the list is never empty.
        if (!isBike) {
            // ask to detach the charging cable while the car is charging
            if (carState != null && carState.evCharging == EnumOnOffState.ON) {
                steps.add(EnumBookingStartedStep.DETACH_CABLE_STEP)
            }
            if (isScooter) {
                steps.add(EnumBookingStartedStep.GRAB_HELMET_STEP)
            }
            if (supportsKeyfob) {
                steps.add(EnumBookingStartedStep.REMOVE_KEY_STEP)
            }
            steps.add(EnumBookingStartedStep.SUCCESS_STEP)
        } else {
            if (isElectricBike) {
                steps.add(EnumBookingStartedStep.DETACH_BIKE_CABLE_STEP)
            }
            steps.add(EnumBookingStartedStep.SUCCESS_BIKE_STEP)
        }
        return steps
    }

    /**
     * Opens the FAQ list with the ALL filter and also passes the tapped item so its details open
     * directly.
     */
    private fun showFAQItemDetails(vehicleFAQ: VehicleFAQ, faqItem: FAQItem) {
        val intent = getFAQOverViewIntent(vehicleFAQ)
        if (intent != null) {
            intent.putExtra("ARGUMENT_FILTER", FAQOverviewActivity.EnumFAQListFilterState.ALL.filterName)
            intent.putExtra("ARGUMENT_DIRECT_FAQ_ITEM_DETAILS", faqItem as Parcelable)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    /**
     * Opens the FAQ list filtered to START_VEHICLE without preselecting an item.
     */
    private fun showOtherFAQItem(vehicleFAQ: VehicleFAQ) {
        val intent = getFAQOverViewIntent(vehicleFAQ)
        if (intent != null) {
            intent.putExtra("ARGUMENT_FILTER", FAQOverviewActivity.EnumFAQListFilterState.START_VEHICLE.filterName)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
        }
    }

    /**
     * Returns null when the vehicle FAQ has no item list, and then both callers start nothing.
     */
    private fun getFAQOverViewIntent(vehicleFAQ: VehicleFAQ): Intent? {
        val faqItemList = vehicleFAQ.faqItems
            ?: return null
        // The items are copied into an ArrayList of Parcelable because putParcelableArrayListExtra
        // needs that exact type.
        val faqItemListParcelable: ArrayList<Parcelable> = ArrayList(faqItemList)
        val intent = Intent(this, FAQOverviewActivity::class.java)
        intent.putParcelableArrayListExtra("ARGUMENT_FAQ_ITEMS_LIST", faqItemListParcelable)
        return intent
    }

    /**
     * Both the close button and finishing the last step end here, so the caller always gets
     * RESULT_CANCELED from this screen.
     */
    private fun closeActivity() {
        setResult(RESULT_CANCELED)
        finishActivity()
    }

    private fun finishActivity() {
        finish()
        // Runs the exit transition right after finish so the closing animation replaces the
        // default one.
        overridePendingTransitionExit()
    }

    override fun onNextClicked() {
        // With three steps the last index is 2, so tapping next on page 2 closes the screen and on
        // pages 0 or 1 it scrolls forward with animation.
        if (stepsPager.currentItem == steps.size - 1) {
            closeActivity()
        } else {
            stepsPager.setCurrentItem(stepsPager.currentItem + 1, true)
        }
    }

    override fun onFAQItemClicked(faqItem: FAQItem) {
        // The vehicle FAQ is looked up on each tap, and the tap does nothing when no FAQ exists
        // for the car.
        val vehicleFAQ = FAQHelper.getVehicleFAQ(this, mBooking.car)
        if (vehicleFAQ != null) {
            showFAQItemDetails(vehicleFAQ, faqItem)
        }
    }

    override fun onOtherFAQItemClicked() {
        val vehicleFAQ = FAQHelper.getVehicleFAQ(this, mBooking.car)
        if (vehicleFAQ != null) {
            showOtherFAQItem(vehicleFAQ)
        }
    }

    override fun onUpdateBikeLockBatteryState(lockBatteryState: Int) {
    }

    override fun onUsageInstructionsClicked(url: String) {
        WebRoutesHelper.openUrlInChromeTab(this, url, false, false)
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
    }
}
