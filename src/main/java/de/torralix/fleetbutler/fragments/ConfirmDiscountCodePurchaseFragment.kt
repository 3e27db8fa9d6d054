package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.BuyableCoupon
import de.torralix.fleetbutler_sdk.models.Coupon

import org.json.JSONObject

/**
 * Confirms the purchase of a discount code: its credit and price, and the terms, which must be
 * accepted before buying. The backend charges the user's default payment method and refuses the
 * purchase without a usable one. A bought code closes the confirmation with RESULT_OK.
 */
class ConfirmDiscountCodePurchaseFragment : ConfirmPurchaseFragment() {

  companion object {
    private const val ARGUMENT_COUPON = "ARGUMENT_COUPON"

    fun newInstance(coupon: BuyableCoupon?): ConfirmDiscountCodePurchaseFragment {
      val fragment = ConfirmDiscountCodePurchaseFragment()
      fragment.arguments = Bundle().apply {
        putParcelable(ARGUMENT_COUPON, coupon)
      }
      return fragment
    }
  }

  private var mCoupon: BuyableCoupon? = null
  private var mConfirmButton: Button? = null
  /**
   * True while the purchase runs; the confirmation can't be closed then.
   */
  private var mIsBuying = false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.fragment_confirm_purchase, container, false)
  }

  @Suppress("DEPRECATION")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mCoupon = requireArguments().getParcelable(ARGUMENT_COUPON)

    view.findViewById<TextView>(R.id.title).text = mCoupon?.label
    view.findViewById<TextView>(R.id.subtitle).text =
      getString(R.string.discount_code_purchase_value, mCoupon?.value?.formatted ?: "")
    view.findViewById<View>(R.id.price_layout).isVisible = mCoupon?.price != null
    view.findViewById<TextView>(R.id.price_value).text = mCoupon?.price?.formatted

    mConfirmButton = view.findViewById<Button>(R.id.confirm_button).also {
      it.setText(R.string.discount_code_purchase_button)
      it.setOnClickListener { buyCoupon() }
    }

    // Buying needs the accepted terms, as every other purchase does.
    mAcceptTermsAndConditions = view.findViewById<SwitchCompat>(R.id.terms_and_conditions).also {
      it.isVisible = true
      it.setOnCheckedChangeListener { _, isChecked -> enableActionView(isChecked) }
    }
  }

  override fun isFinishingActivityAllowed(): Boolean {
    return !mIsBuying
  }

  override fun enableActionView(isEnabled: Boolean) {
    mConfirmButton?.isEnabled = isEnabled && !mIsBuying && mCoupon?.id != null
  }

  private fun buyCoupon() {
    val activity = activity ?: return
    val couponId = mCoupon?.id ?: return
    if (mAcceptTermsAndConditions?.isChecked != true) return

    mIsBuying = true
    mConfirmButton?.isEnabled = false
    showGlobalProgress()
    Api.getInstance().buyCoupon(activity, couponId, object : BasicCallback<Coupon>(activity) {
      override fun success(coupon: Coupon) {
        super.success(coupon)
        mIsBuying = false
        val host = this@ConfirmDiscountCodePurchaseFragment.activity as? ConfirmPurchaseActivity ?: return
        host.setResult(Activity.RESULT_OK)
        host.finishActivity()
      }

      // The screen stays open, so the purchase can be tried again.
      override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
        super.failure(error, errorResponse)
        mIsBuying = false
        enableActionView(mAcceptTermsAndConditions?.isChecked == true)
      }

      override fun finished() {
        super.finished()
        dismissGlobalProgress()
      }
    })
  }
}
