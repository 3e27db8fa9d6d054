/*
 * The arguments Bundle is the only input: newInstance writes it, and onViewCreated reads it back
 * into this class's fields and into the inherited mWithCostCenter, mWithCustomerReference and
 * mSelectedBookableExtras before handing the car's documents and extras to setupViews.
 * createBooking then puts together the request from these fields and from state the base screen
 * keeps: pricing type, payin source, coupon, cost-centre spinner and customer reference.
 * mIsCreatingBooking is shared by the confirm button, isFinishingActivityAllowed and the request
 * callback. It is set before the request and cleared in both success and failure.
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

import androidx.core.view.isVisible

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car

import org.json.JSONObject

import java.util.Calendar

/**
 * Confirms the booking of a station-based car for a period: the price, payment method and coupon
 * where the team takes payments for private bookings, cost centre and customer reference, the car's
 * legal documents and the terms. Confirming creates the booking, or with a takeover booking id
 * takes over that running booking from now on, and closes the confirmation with the new booking as
 * RESULT_CONFIRMED_BOOKING.
 */
class StationBasedConfirmBookingFragment : ConfirmPurchaseFragment() {

  companion object {
    /**
     * Extra key under which the created Booking is put, as a Parcelable, into the result Intent.
     */
    const val RESULT_CONFIRMED_BOOKING = "RESULT_CONFIRMED_BOOKING"

    /**
     * Each key is written in newInstance and read back in onViewCreated under the same name; a key
     * changed on one side only makes the read return its default.
     */
    private const val ARGUMENT_CAR = "ARGUMENT_CAR"
    private const val ARGUMENT_FROM = "ARGUMENT_FROM"
    private const val ARGUMENT_UNTIL = "ARGUMENT_UNTIL"
    private const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
    private const val ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE"
    private const val ARGUMENT_WITH_COST_CENTER = "ARGUMENT_WITH_COST_CENTER"
    private const val ARGUMENT_WITH_CUSTOMER_REFERENCE = "ARGUMENT_WITH_CUSTOMER_REFERENCE"
    private const val ARGUMENT_TAKEOVER_BOOKING_ID = "ARGUMENT_TAKEOVER_BOOKING_ID"
    private const val ARGUMENT_SELECTED_BOOKABLE_EXTRAS = "ARGUMENT_SELECTED_BOOKABLE_EXTRAS"

    /**
     * A takeover booking id of -1 means a new booking.
     */
    fun newInstance(
      car: Car?,
      from: Calendar?,
      until: Calendar?,
      isPrivate: Boolean,
      plannedDistance: Int,
      withCostCenter: Boolean,
      withCustomerReference: Boolean,
      takeoverBookingId: Int,
      selectedBookableExtras: ArrayList<Int>?
    ): StationBasedConfirmBookingFragment {
      val fragment = StationBasedConfirmBookingFragment()
      // Everything goes into the arguments Bundle, which the framework keeps across a recreation;
      // the Calendars are stored as Serializable.
      fragment.arguments = Bundle().apply {
        putParcelable(ARGUMENT_CAR, car)
        putSerializable(ARGUMENT_FROM, from)
        putSerializable(ARGUMENT_UNTIL, until)
        putBoolean(ARGUMENT_IS_PRIVATE, isPrivate)
        putInt(ARGUMENT_PLANNED_DISTANCE, plannedDistance)
        putBoolean(ARGUMENT_WITH_COST_CENTER, withCostCenter)
        putBoolean(ARGUMENT_WITH_CUSTOMER_REFERENCE, withCustomerReference)
        putInt(ARGUMENT_TAKEOVER_BOOKING_ID, takeoverBookingId)
        putIntegerArrayList(ARGUMENT_SELECTED_BOOKABLE_EXTRAS, selectedBookableExtras)
      }
      return fragment
    }
  }

  /**
   * Defaults until onViewCreated copies the arguments in.
   */
  private var mCar: Car? = null
  private var mFrom: Calendar? = null
  private var mUntil: Calendar? = null
  private var mIsPrivate = false
  private var mPlannedDistance = 0
  /**
   * -1 stands for a new booking and is also the default read in onViewCreated.
   */
  private var mTakeoverBookingId = -1
  private var mConfirmButton: Button? = null
  /**
   * True while the booking is being created; the confirmation can't be closed then.
   */
  private var mIsCreatingBooking = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_confirm_purchase, container, false)
  }

  /**
   * getParcelable and getSerializable without a class argument are deprecated from API 33 on.
   */
  @Suppress("DEPRECATION")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val arguments = requireArguments()
    mCar = arguments.getParcelable(ARGUMENT_CAR)
    // A missing key yields null, which the nullable cast accepts.
    mFrom = arguments.getSerializable(ARGUMENT_FROM) as Calendar?
    mUntil = arguments.getSerializable(ARGUMENT_UNTIL) as Calendar?
    mIsPrivate = arguments.getBoolean(ARGUMENT_IS_PRIVATE)
    mPlannedDistance = arguments.getInt(ARGUMENT_PLANNED_DISTANCE)
    // A Bundle without the key gives -1, so it is read as a new booking.
    mTakeoverBookingId = arguments.getInt(ARGUMENT_TAKEOVER_BOOKING_ID, -1)
    // Inherited fields, read later by setupViews and createBooking.
    mWithCostCenter = arguments.getBoolean(ARGUMENT_WITH_COST_CENTER)
    mWithCustomerReference = arguments.getBoolean(ARGUMENT_WITH_CUSTOMER_REFERENCE)
    mSelectedBookableExtras = arguments.getIntegerArrayList(ARGUMENT_SELECTED_BOOKABLE_EXTRAS)

    view.findViewById<TextView>(R.id.title).text = mCar?.label
    view.findViewById<TextView>(R.id.subtitle).text = mCar?.license
    view.findViewById<TextView>(R.id.period).let {
      // The period row is switched on for this flow, with start and end printed by PrintHelper.
      it.isVisible = true
      it.text = getString(R.string.confirm_purchase_period, PrintHelper.getDateTimeString(mFrom), PrintHelper.getDateTimeString(mUntil))
    }

    // also hands back the button, so the field keeps it for enableActionView and createBooking.
    mConfirmButton = view.findViewById<Button>(R.id.confirm_button).also {
      it.setText(R.string.confirm_booking_button)
      it.setOnClickListener { createBooking() }
    }

    // The car's extras whose ids were switched on in the booking screen.
    setupViews(
      view,
      mCar?.legalDocuments?.let { ArrayList(it) },
      mCar?.bookableExtras?.filter { mSelectedBookableExtras?.contains(it.id) == true },
      hasPricing = Api.getInstance().selectedTeam?.features?.platformPaymentPrivate == true,
      isPrivate = mIsPrivate,
      carId = mCar?.id
    )
  }

  override fun isFinishingActivityAllowed(): Boolean {
    // Returns false while the create request runs, so the screen can't be closed under it.
    return !mIsCreatingBooking
  }

  override fun enableActionView(isEnabled: Boolean) {
    // Whatever asks for the button to be enabled, it stays off while a booking is being created,
    // so a second tap can't send a second request.
    mConfirmButton?.isEnabled = isEnabled && !mIsCreatingBooking
  }

  private fun createBooking() {
    // Returns without any message when the fragment is detached or the car has no id.
    val activity = activity ?: return
    val carId = mCar?.id ?: return

    val params = Api.ParamsForCreateBookingBuilder()
      .setCarId(carId)
      .setFrom(mFrom)
      .setUntil(mUntil)
      .setIsPrivate(mIsPrivate)
    // Zero, the default when the argument is missing, leaves the planned distance out of the
    // request.
    if (mPlannedDistance > 0) {
      params.setPlannedDistance(mPlannedDistance)
    }
    // Payin source and coupon are sent only where the user pays; a coupon goes along only while
    // mIsCouponValid is true.
    if (bookingPricingType == EnumBookingPricingType.PRIVATE_WITH_PRICING) {
      mCurrentSelectedPayinSource?.id?.let { params.setPayinSourceId(it) }
      if (mIsCouponValid) {
        mValidatedCoupon?.code?.let { params.setCouponCode(it) }
      }
    }
    // The spinner holds the cost centres also when a single one is shown as text.
    if (bookingPricingType == EnumBookingPricingType.COMMERCIAL && mWithCostCenter == true) {
      (mCostCenterSpinner?.selectedItem as? CostCenterEntry)?.let { params.setCostCenterId(it.id) }
    }
    // Input is trimmed, and a reference of only spaces sends nothing.
    if (mWithCustomerReference == true) {
      mCustomerReference?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { params.setCustomerReference(it) }
    }
    // An empty extras list is left out, the same as a null one.
    mSelectedBookableExtras?.takeIf { it.isNotEmpty() }?.let { params.setBookableExtraIds(it) }
    if (mTakeoverBookingId != -1) {
      params.setTakeoverBookingId(mTakeoverBookingId)
    }

    // The flag is set before the request starts, so enableActionView and
    // isFinishingActivityAllowed already block by then.
    mIsCreatingBooking = true
    mConfirmButton?.isEnabled = false
    showGlobalProgress()
    Api.getInstance().createBooking(activity, params, object : BasicCallback<Booking>(activity) {
      override fun success(booking: Booking) {
        super.success(booking)
        // Cleared before the host is finished, so isFinishingActivityAllowed returns true again by
        // then.
        mIsCreatingBooking = false
        // If the fragment is no longer in a ConfirmPurchaseActivity, no result is set and nothing
        // is closed.
        val host = this@StationBasedConfirmBookingFragment.activity as? ConfirmPurchaseActivity ?: return
        val resultIntent = Intent()
        // The cast picks the putExtra overload for Parcelable.
        resultIntent.putExtra(RESULT_CONFIRMED_BOOKING, booking as Parcelable)
        host.setResult(Activity.RESULT_OK, resultIntent)
        host.finishActivity()
      }

      // The screen stays open, so the booking can be confirmed again.
      override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
        super.failure(error, errorResponse)
        // Clearing the flag and enabling the button allow another attempt.
        mIsCreatingBooking = false
        mConfirmButton?.isEnabled = true
      }

      override fun finished() {
        super.finished()
        // Runs after success and failure alike, ending the progress shown before the request.
        dismissGlobalProgress()
      }
    })
  }
}
