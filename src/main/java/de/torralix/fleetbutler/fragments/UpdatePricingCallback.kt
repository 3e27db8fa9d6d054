package de.torralix.fleetbutler.fragments

import android.app.Activity

import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Coupon

import org.json.JSONObject

/**
 * Result of the coupon check of a ConfirmPurchaseFragment (Graphiti coupons/<code>). A coupon that
 * comes back becomes the validated coupon and is shown; an empty answer or a failure removes the
 * coupon. The progress that updatePricing showed ends either way.
 */
class UpdatePricingCallback(
  activity: Activity,
  private val fragment: ConfirmPurchaseFragment
) : GraphitiBasicCallback<GraphitiGenericResponse<Coupon>>(activity) {

  override fun success(couponResponse: GraphitiGenericResponse<Coupon>) {
    super.success(couponResponse)
    val coupon = couponResponse.data
    if (coupon != null) {
      fragment.mValidatedCoupon = coupon
      fragment.updateCouponUsage(true)
    } else {
      fragment.updateCouponUsage(false)
    }
  }

  override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
    super.failure(error, errorResponse)
    fragment.updateCouponUsage(false)
  }

  override fun finished() {
    super.finished()
    fragment.dismissGlobalProgress()
  }
}
