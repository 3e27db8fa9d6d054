package de.torralix.fleetbutler.fragments

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.PricingResponse

import org.json.JSONObject

/**
 * Result of the price preview of a ConfirmPurchaseFragment. On success it shows the total to pay
 * (only where the user pays: PRIVATE_WITH_PRICING) on the previewed view, lays out the customer
 * reference and, for commercial bookings, the cost centres, and shows a coupon that the backend
 * applied by itself while no coupon has been chosen. A failure offers to load again or to close.
 * The progress that previewBooking showed ends either way.
 */
class PreviewBookingCallback(
  context: Context,
  private val fragment: ConfirmPurchaseFragment,
  private val bookingPricingType: ConfirmPurchaseFragment.EnumBookingPricingType,
  private val view: View
) : BasicCallback<PricingResponse>(context) {

  override fun success(pricingResponse: PricingResponse) {
    super.success(pricingResponse)
    // The fragment may have been closed while the request ran.
    if (fragment.context == null) return

    val totalToPay = pricingResponse.pricing?.totalToPay
    val showsPrice =
      bookingPricingType == ConfirmPurchaseFragment.EnumBookingPricingType.PRIVATE_WITH_PRICING && totalToPay != null
    view.findViewById<View>(R.id.price_layout)?.isVisible = showsPrice
    view.findViewById<TextView>(R.id.price_value)?.text = totalToPay?.formatted

    when (bookingPricingType) {
      ConfirmPurchaseFragment.EnumBookingPricingType.COMMERCIAL -> fragment.handleCommercialPaymentLayout(view)
      else -> fragment.handlePrivateNonPaymentRelatedLayout(view)
    }

    if (bookingPricingType == ConfirmPurchaseFragment.EnumBookingPricingType.PRIVATE_WITH_PRICING &&
      fragment.mValidatedCoupon == null
    ) {
      pricingResponse.pricing?.coupon?.let {
        fragment.mValidatedCoupon = it
        fragment.updateCouponUsage(true)
      }
    }
  }

  override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
    super.failure(error, errorResponse)
    fragment.showLoadDataError()
  }

  override fun finished() {
    super.finished()
    fragment.dismissGlobalProgress()
  }
}
