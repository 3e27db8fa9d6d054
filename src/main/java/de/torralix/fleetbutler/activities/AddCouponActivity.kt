/*
 * Lets the user add a coupon to the wallet in one of two ways: type a code and send it through the
 * SDK, or pick a purchasable coupon from the list and confirm it in ConfirmPurchaseActivity. The
 * screen returns RESULT_OK only when the API success callback fires or when the confirm screen
 * reports OK. The close button returns RESULT_CANCELED. All three exits go through finishActivity,
 * which pairs finish with the exit transition.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.PurchasableCouponsAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.BuyableCoupon

import org.json.JSONObject

class AddCouponActivity : ModalActivity() {

    companion object {
        const val ARGUMENT_SELECTION_MODE = "ARGUMENT_SELECTION_MODE"
    }

    /**
     * Kept as a field because the send button, the editor action and removeFocus all read it after
     * onCreate. It is assigned after the send listener is attached, but before any click can reach
     * that listener.
     */
    private var mCouponCode: TextInputEditText? = null

    /**
     * Registered as a property so it exists before the activity starts, as the Activity Result API
     * requires. Only an OK result is passed outward and closes this screen; any other result
     * leaves it open.
     */
    private val confirmPurchaseActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finishActivity()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_coupon)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = PurchasableCouponsAdapter()
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        val context: Context = this
        val layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                layoutManager.orientation
            )
        )

        val emptyView = findViewById<View>(R.id.empty)
        adapter.applyScrollListener(recyclerView, LinearLayoutManager(context))
        adapter.applyEmptyState(recyclerView, emptyView)

        // The listener asserts that the clicked coupon is non-null, so the adapter must hand over
        // a real item.
        adapter.setOnItemClickListener { _, coupon ->
            showConfirmPurchase(coupon!!)
        }

        val send = findViewById<ImageButton>(R.id.done)
        if (send != null) {
            send.setOnClickListener { addNewCoupon(mCouponCode?.text?.toString()) }
        }

        mCouponCode = findViewById(R.id.coupon_code)
        if (mCouponCode != null) {
            mCouponCode?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The tint is only a visual cue. Typing "A" (length 1) turns the button
                    // accent, and clearing the field turns it gray. addNewCoupon still rejects
                    // blank input on its own, so "   " shows accent but sends nothing.
                    send.imageTintList = if ((s?.length ?: 0) > 0) {
                        ContextCompat.getColorStateList(this@AddCouponActivity, R.color.colorAccent)
                    } else {
                        ContextCompat.getColorStateList(this@AddCouponActivity, R.color.colorLightGray)
                    }
                }

                override fun afterTextChanged(editableText: Editable?) {}
            })
        }

        if (mCouponCode != null) {
            // The keyboard's Done action submits just like the send button. Returning true
            // consumes it; any other action returns false, so its default handling still runs.
            mCouponCode?.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addNewCoupon(mCouponCode?.text?.toString())
                    true
                } else false
            }
        }

        findViewById<View>(R.id.close).setOnClickListener {
            setResult(RESULT_CANCELED)
            finishActivity()
        }
    }

    /**
     * Focus and keyboard are cleared first, even for input that is then ignored. A null or blank
     * code makes no call. The progress indicator is dismissed in both callbacks. On failure the
     * entered code stays in the field, so the user can retry.
     */
    private fun addNewCoupon(couponCode: String?) {
        removeFocus()
        if (!couponCode.isNullOrBlank()) {
            showGlobalProgress()
            val params = Api.ParamsForAddCouponToWalletBuilder()
            params.setCode(couponCode)
            Api.getInstance().addCouponToWallet(this, params, object : Callback<Void?>() {
                override fun success(result: Void?) {
                    dismissGlobalProgress()
                    setResult(RESULT_OK)
                    finishActivity()
                }

                override fun failure(error: Callback.Error, errorResponse: JSONObject?) {
                    dismissGlobalProgress()
                }
            })
        }
    }

    /**
     * The confirmation context and the coupon travel as extras. The outcome comes back through
     * confirmPurchaseActivityResultLauncher, not through onActivityResult. The transition override
     * follows launch so it applies to the opening animation.
     */
    private fun showConfirmPurchase(coupon: BuyableCoupon) {
        val targetIntent = Intent(this, ConfirmPurchaseActivity::class.java).apply {
            putExtra("ARGUMENT_CONFIRMATION_CONTEXT", ConfirmPurchaseActivity.EnumConfirmationContext.DISCOUNT_CODE_PURCHASE)
            putExtra("ARGUMENT_COUPON", coupon)
        }
        confirmPurchaseActivityResultLauncher.launch(targetIntent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    /**
     * Moving focus to the title takes it off the code field before the keyboard is hidden.
     */
    private fun removeFocus() {
        findViewById<View>(R.id.title).requestFocus()
        KeyboardHelper.hideKeyboard(this, mCouponCode)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "add_coupon")
    }

    internal fun finishActivity() {
        finish()
        overridePendingTransitionExit()
    }
}
