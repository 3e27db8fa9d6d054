/*
 * Feeds a ViewPager2 with one BookingStartedStepFragment per entry of the step list given at
 * construction. Every page gets the same booking, damage protocol and listener, so the list alone
 * decides which steps appear and in what order.
 */
package de.torralix.fleetbutler.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import de.torralix.fleetbutler.fragments.BookingStartedStepFragment
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol

/**
 * One page per step to go through after a booking started. The last page's button closes the
 * steps instead of moving on.
 */
class BookingStartedStepsAdapter(
    fragmentActivity: FragmentActivity,
    private val mSteps: List<EnumBookingStartedStep>,
    private val mBooking: Booking,
    private val mDamageProtocol: DamageProtocol?,
    private val mListener: BookingStartedStepFragment.BookingStartedStepListener
) : FragmentStateAdapter(fragmentActivity) {

    /**
     * Which of these steps are shown, and in what order, comes from the list passed in, not from
     * the enum's declaration order.
     */
    enum class EnumBookingStartedStep {
        DAMAGE_PROTOCOL_STEP,
        DETACH_CABLE_STEP,
        GRAB_HELMET_STEP,
        REMOVE_KEY_STEP,
        SUCCESS_STEP,
        DETACH_BIKE_CABLE_STEP,
        SUCCESS_BIKE_STEP
    }

    override fun getItemCount(): Int {
        return mSteps.size
    }

    override fun createFragment(position: Int): Fragment {
        // The last flag is true only for the final position; with three steps, only position 2
        // gets it.
        val fragment = BookingStartedStepFragment.newInstance(
            mSteps[position],
            mBooking,
            mDamageProtocol,
            position == mSteps.size - 1
        )
        // Each fragment made here gets the shared listener after creation.
        fragment.setListener(mListener)
        return fragment
    }
}
