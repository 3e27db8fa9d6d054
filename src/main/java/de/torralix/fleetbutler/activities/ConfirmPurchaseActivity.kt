/*
 * Hosts one of three purchase-confirmation fragments, chosen by the confirmation context enum
 * passed in the launching intent. onCreate reads only the extras that belong to that context,
 * builds the fragment through its newInstance factory and puts it into container_frame. The chosen
 * fragment is kept so that finishActivity can ask it whether closing is allowed at the moment. An
 * intent without a recognised context goes to the else branch and finishes straight away, before
 * any fragment exists.
 */
package de.torralix.fleetbutler.activities

import android.os.Bundle
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.fragments.ConfirmDiscountCodePurchaseFragment
import de.torralix.fleetbutler.fragments.ConfirmPurchaseFragment
import de.torralix.fleetbutler.fragments.FreeFloatingConfirmRentalFragment
import de.torralix.fleetbutler.fragments.StationBasedConfirmBookingFragment
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.models.BuyableCoupon
import de.torralix.fleetbutler_sdk.models.Car
import java.util.Calendar

@AndroidEntryPoint
class ConfirmPurchaseActivity : Hilt_ConfirmPurchaseActivity() {
    companion object {
        /**
         * Serializable extra holding an EnumConfirmationContext; its value decides which of the
         * other extras below are read at all.
         */
        const val ARGUMENT_CONFIRMATION_CONTEXT = "ARGUMENT_CONFIRMATION_CONTEXT"

        // If it's for a standard booking
        const val ARGUMENT_CAR = "ARGUMENT_CAR"
        const val ARGUMENT_FROM = "ARGUMENT_FROM"
        const val ARGUMENT_UNTIL = "ARGUMENT_UNTIL"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
        const val ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE"
        const val ARGUMENT_WITH_COST_CENTER = "ARGUMENT_WITH_COST_CENTER"
        const val ARGUMENT_WITH_CUSTOMER_REFERENCE = "ARGUMENT_WITH_CUSTOMER_REFERENCE"
        const val ARGUMENT_TAKEOVER_BOOKING_ID = "ARGUMENT_TAKEOVER_BOOKING_ID"
        const val ARGUMENT_SELECTED_BOOKABLE_EXTRAS = "ARGUMENT_SELECTED_BOOKABLE_EXTRAS"

        // If it's for a free floating rental
        const val ARGUMENT_VEHICLE = "ARGUMENT_VEHICLE"
        // If it's for purchasing a coupon
        const val ARGUMENT_COUPON = "ARGUMENT_COUPON"
    }

    enum class EnumConfirmationContext {
        STATION_BASED_BOOKING, FREE_FLOATING_BOOKING, DISCOUNT_CODE_PURCHASE
    }

    /**
     * Set once in onCreate and stays null only when the context was missing or unrecognised, which
     * lets finishActivity close without consulting a fragment.
     */
    private var mConfirmFragment: ConfirmPurchaseFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getSerializableExtra returns null when the extra is absent, and null matches no enum
        // branch, so it falls to else.
        when(intent.getSerializableExtra(ARGUMENT_CONFIRMATION_CONTEXT)) {
            EnumConfirmationContext.STATION_BASED_BOOKING -> {
                // No extra is checked for presence: an absent car, from or until is passed on as
                // null, absent flags become false, plannedDistance becomes 0 and takeoverBookingId
                // becomes -1.
                val car = intent.getParcelableExtra(ARGUMENT_CAR) as Car?
                val from = intent.getSerializableExtra(ARGUMENT_FROM) as Calendar?
                val until = intent.getSerializableExtra(ARGUMENT_UNTIL) as Calendar?
                val isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
                val plannedDistance = intent.getIntExtra(ARGUMENT_PLANNED_DISTANCE, 0)
                val withCostCenter = intent.getBooleanExtra(ARGUMENT_WITH_COST_CENTER, false)
                val withCustomerReference = intent.getBooleanExtra(ARGUMENT_WITH_CUSTOMER_REFERENCE, false)
                val takeoverBookingId = intent.getIntExtra(ARGUMENT_TAKEOVER_BOOKING_ID, -1)
                val selectedBookableExtras = intent.getIntegerArrayListExtra(ARGUMENT_SELECTED_BOOKABLE_EXTRAS)

                mConfirmFragment = StationBasedConfirmBookingFragment.newInstance(car, from, until, isPrivate, plannedDistance, withCostCenter, withCustomerReference, takeoverBookingId, selectedBookableExtras)
                mConfirmFragment?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.container_frame, it).commit()
                }
            }
            EnumConfirmationContext.FREE_FLOATING_BOOKING -> {
                // A free floating rental reads only the vehicle and the private flag; the
                // station-based booking extras are ignored even if present.
                val vehicle = intent.getParcelableExtra(ARGUMENT_VEHICLE) as GraphitiVehicle?
                val isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
                mConfirmFragment = FreeFloatingConfirmRentalFragment.newInstance(vehicle, isPrivate)
                mConfirmFragment?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.container_frame, it).commit()
                }
            }
            EnumConfirmationContext.DISCOUNT_CODE_PURCHASE -> {
                // Only the coupon purchase sets a modal title here; the two booking contexts keep
                // whatever title the activity already has.
                val title = getString(R.string.discount_code_purchase_confirm_title)
                setModalTitle(title)
                val coupon = intent.getParcelableExtra(ARGUMENT_COUPON) as BuyableCoupon?
                mConfirmFragment = ConfirmDiscountCodePurchaseFragment.newInstance(coupon)
                mConfirmFragment?.let {
                    supportFragmentManager.beginTransaction().replace(R.id.container_frame, it).commit()
                }
            }
            else -> { finishActivity() }
        }
    }

    /**
     * Every confirmation context is reported under the same screen name, whichever fragment is
     * shown.
     */
    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "confirm_purchase")
    }

    /**
     * The else branch of onCreate also ends up here while mConfirmFragment is still null, so that
     * path always reaches super.finishActivity.
     */
    override fun finishActivity() { // only finish if there is no confirm fragment yet or the confirm fragment allows it
        if(mConfirmFragment == null || mConfirmFragment?.isFinishingActivityAllowed()!!) {
            super.finishActivity()
        }
    }
}
