/*
 * Lists the user's coupons in a RecyclerView and lets them add new ones through AddCouponActivity.
 * In selection mode a tapped coupon is handed back to the caller as a parcelable result and the
 * screen closes; otherwise tapping a coupon does nothing here. When AddCouponActivity returns
 * RESULT_OK, the adapter reloads and a success banner appears.
 */
package de.torralix.fleetbutler.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tapadoo.alerter.Alert
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.CouponsAdapter
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.AnalyticsHelper

class CouponsActivity : IndividualActivity() {

    companion object {
        const val ARGUMENT_SELECTION_MODE = "ARGUMENT_SELECTION_MODE"
        const val ARGUMENT_OVERVIEW_ONLY_MODE = "ARGUMENT_OVERVIEW_ONLY_MODE"
        internal const val RESULT_SELECTED_COUPON = "RESULT_SELECTED_COUPON"
    }

    /**
     * Created in onCreate; the add-coupon result callback reloads it through a safe call.
     */
    var mCouponsAdapter: CouponsAdapter? = null
    private var mIsInSelectionMode: Boolean = false
    private var isOverviewOnlyMode: Boolean = false
    /**
     * Holds the most recent success banner returned by AcknowledgementHelper.
     */
    internal var mAlertView: Alert? = null
    /**
     * Registered as a field initializer because Activity Result API launchers must be registered
     * before the activity reaches STARTED.
     */
    private val addCouponActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            mCouponsAdapter?.reload(this, false)
            // The success banner stays visible for 3000 ms.
            mAlertView = AcknowledgementHelper.showAcknowledgement(this, getString(R.string.add_coupon_success_message), duration = 3000, alertContext = AcknowledgementHelper.EnumAlertContext.SUCCESS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons)
        setupToolbarWithHome()
        // Defaults to false, so a launch without this extra shows a list where taps return
        // nothing.
        mIsInSelectionMode = intent.getBooleanExtra(ARGUMENT_SELECTION_MODE, false)
        isOverviewOnlyMode = intent.getBooleanExtra(ARGUMENT_OVERVIEW_ONLY_MODE, false)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mCouponsAdapter = CouponsAdapter(isInSelectionMode = mIsInSelectionMode)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mCouponsAdapter
        val lm = LinearLayoutManager(this)
        recyclerView.addItemDecoration(
            DividerItemDecoration(this, lm.orientation)
        )

        findViewById<View>(R.id.empty).let { emptyStateView ->
            mCouponsAdapter?.applyScrollListener(recyclerView = recyclerView, lm = LinearLayoutManager(this))
            // Scroll handling and the empty state are both delegated to the adapter, which
            // receives the recycler view and the empty view.
            mCouponsAdapter?.applyEmptyState(recyclerView, emptyStateView)
        }
        mCouponsAdapter?.setOnItemClickListener { _, coupon -> // Only return the selected coupon when in selection mode
            if (mIsInSelectionMode) {
                val data = Intent()
                // The cast selects the Parcelable putExtra overload for the nullable coupon, which
                // is stored under RESULT_SELECTED_COUPON.
                data.putExtra(RESULT_SELECTED_COUPON, coupon as Parcelable?)
                setResult(RESULT_OK, data)
                overridePendingTransitionAndFinish()
            }
        }
        findViewById<View>(R.id.add_coupon).setOnClickListener {
            addNewCoupon()
        }
    }

    private fun addNewCoupon() {
        val intent = Intent(this, AddCouponActivity::class.java)
        // Forwards the current selection mode, under the same key, to AddCouponActivity.
        intent.putExtra(ARGUMENT_SELECTION_MODE, mIsInSelectionMode)
        addCouponActivityResultLauncher.launch(intent)
        // Applied right after launch, so the new screen slides up from the bottom while this one
        // holds.
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "coupons")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes with the custom transition itself before returning false.
        overridePendingTransitionAndFinish()
        return false
    }

}
