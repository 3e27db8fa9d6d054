/*
 * Reads the vehicle and the private flag from the arguments once the view exists, then lets the
 * base class's setupViews build the pricing, payment, coupon, cost centre and customer reference
 * views. The base class's shared fields, such as bookingPricingType, mCurrentSelectedPayinSource,
 * mValidatedCoupon and mCostCenterSpinner, are read only when the user confirms, in createRental.
 * mIsCreatingBooking ties the two overrides together: while it is true, closing is refused and the
 * button stays disabled.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.models.GraphitiVehicle
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking

import org.json.JSONObject

/**
 * Confirms the rental of a free-floating vehicle from now on: the price, payment method and coupon
 * where the team takes payments for private rentals, cost centre and customer reference, the
 * vehicle's legal documents and the terms. Confirming creates the booking and closes the
 * confirmation with it as RESULT_CONFIRMED_BOOKING.
 */
class FreeFloatingConfirmRentalFragment : ConfirmPurchaseFragment() {

  companion object {
    private const val ARGUMENT_VEHICLE = "ARGUMENT_VEHICLE"
    private const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"

    /**
     * A null vehicle leaves the title and subtitle empty and gives no car id, so confirming then
     * does nothing.
     */
    fun newInstance(vehicle: GraphitiVehicle?, isPrivate: Boolean): FreeFloatingConfirmRentalFragment {
      val fragment = FreeFloatingConfirmRentalFragment()
      fragment.arguments = Bundle().apply {
        putParcelable(ARGUMENT_VEHICLE, vehicle)
        putBoolean(ARGUMENT_IS_PRIVATE, isPrivate)
      }
      return fragment
    }
  }

  private var mVehicle: GraphitiVehicle? = null
  private var mIsPrivate = false
  private var mConfirmButton: Button? = null
  /**
   * True while the rental is being created; the confirmation can't be closed then.
   */
  private var mIsCreatingBooking = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_confirm_purchase, container, false)
  }

  @Suppress("DEPRECATION")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val arguments = requireArguments()
    mVehicle = arguments.getParcelable(ARGUMENT_VEHICLE)
    // A missing flag reads as false, which counts as a commercial rental.
    mIsPrivate = arguments.getBoolean(ARGUMENT_IS_PRIVATE)

    view.findViewById<TextView>(R.id.title).text = mVehicle?.label
    view.findViewById<TextView>(R.id.subtitle).text = mVehicle?.license

    mConfirmButton = view.findViewById<Button>(R.id.confirm_button).also {
      it.setText(R.string.confirm_rental_button)
      it.setOnClickListener { createRental() }
    }

    // Pricing is shown only when the selected team's platformPaymentPrivate feature is exactly
    // true, so a missing team or feature counts as no pricing. A non-numeric vehicle id gives a
    // null carId.
    setupViews(
      view,
      mVehicle?.legalDocuments?.let { ArrayList(it) },
      null,
      hasPricing = Api.getInstance().selectedTeam?.features?.platformPaymentPrivate == true,
      isPrivate = mIsPrivate,
      carId = mVehicle?.id?.toIntOrNull()
    )
  }

  override fun isFinishingActivityAllowed(): Boolean {
    return !mIsCreatingBooking
  }

  override fun enableActionView(isEnabled: Boolean) {
    // Both conditions must hold, so accepting the terms while a request runs still leaves the
    // button disabled.
    mConfirmButton?.isEnabled = isEnabled && !mIsCreatingBooking
  }

  /**
   * The rental starts now; its end is left to the backend.
   */
  private fun createRental() {
    val activity = activity ?: return
    // An id such as "A12" gives no Int, so the method returns before any progress is shown.
    val carId = mVehicle?.id?.toIntOrNull() ?: return

    val params = Api.ParamsForCreateBookingBuilder()
      .setCarId(carId)
      .setIsPrivate(mIsPrivate)
    // The payment source and coupon are sent only for private rentals with pricing, and the coupon
    // only if it was validated and has a code.
    if (bookingPricingType == EnumBookingPricingType.PRIVATE_WITH_PRICING) {
      mCurrentSelectedPayinSource?.id?.let { params.setPayinSourceId(it) }
      if (mIsCouponValid) {
        mValidatedCoupon?.code?.let { params.setCouponCode(it) }
      }
    }
    // A null mWithCostCenter counts as false, and a selected item that is not a CostCenterEntry
    // sends no cost centre.
    if (bookingPricingType == EnumBookingPricingType.COMMERCIAL && mWithCostCenter == true) {
      (mCostCenterSpinner?.selectedItem as? CostCenterEntry)?.let { params.setCostCenterId(it.id) }
    }
    if (mWithCustomerReference == true) {
      // Only a non-blank reference is sent, so input of only spaces sends none.
      mCustomerReference?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { params.setCustomerReference(it) }
    }

    // The flag is set before the request, so the host cannot close the screen while the booking is
    // being created.
    mIsCreatingBooking = true
    mConfirmButton?.isEnabled = false
    showGlobalProgress()
    Api.getInstance().createBooking(activity, params, object : BasicCallback<Booking>(activity) {
      override fun success(booking: Booking) {
        super.success(booking)
        mIsCreatingBooking = false
        val host = this@FreeFloatingConfirmRentalFragment.activity as? ConfirmPurchaseActivity ?: return
        val resultIntent = Intent()
        // The booking goes under the key defined by StationBasedConfirmBookingFragment, so both
        // confirmation screens return their result under the same key.
        resultIntent.putExtra(StationBasedConfirmBookingFragment.RESULT_CONFIRMED_BOOKING, booking as Parcelable)
        host.setResult(Activity.RESULT_OK, resultIntent)
        host.finishActivity()
      }

      // The screen stays open, so the rental can be confirmed again.
      override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
        super.failure(error, errorResponse)
        mIsCreatingBooking = false
        mConfirmButton?.isEnabled = true
      }

      override fun finished() {
        super.finished()
        // Progress is hidden here, not in success or failure.
        dismissGlobalProgress()
      }
    })
  }
}
