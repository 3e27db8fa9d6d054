/*
 * Presents a list of insurance options in a modal screen. A title and an optional minimum-age
 * header come from intent extras, and a parcelable list of CarHelper.ComparableInsurance feeds an
 * InsuranceDetailsAdapter. Tapping an attachment in the list opens its URL. Closing runs
 * finishActivity, whether it comes from the close button or from the list extra being absent.
 */
package de.torralix.fleetbutler.activities

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.InsuranceDetailsAdapter
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler_sdk.models.Attachment

class InsuranceDetailsActivity : ModalBluetoothConnectionAwareActivity() {

    companion object {
        /**
         * These are the extra keys a caller uses to fill the launching intent; only
         * ARGUMENT_INSURANCES_LIST is required for the screen to stay open.
         */
        const val ARGUMENT_INSURANCES_LIST = "ARGUMENT_INSURANCES_LIST"
        const val ARGUMENT_INSURANCE_TITLE = "ARGUMENT_INSURANCE_TITLE"
        const val ARGUMENT_REQUIRED_MINIMUM_AGE = "ARGUMENT_REQUIRED_MINIMUM_AGE"
        const val ARGUMENT_IS_MINIMUM_AGE_FULFILLED = "ARGUMENT_IS_MINIMUM_AGE_FULFILLED"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_insurance_details)

        findViewById<TextView>(R.id.title).text = intent.getStringExtra(ARGUMENT_INSURANCE_TITLE)

        // minimum age
        val minimumAge = intent.getIntExtra(ARGUMENT_REQUIRED_MINIMUM_AGE, -1)
        // A missing extra defaults to -1, and both -1 and 0 leave the header as the layout defines
        // it. For example, 18 makes the header visible, with the notes text formatted from 18.
        if (minimumAge != -1 && minimumAge != 0) {
            findViewById<View>(R.id.header_layout).visibility = View.VISIBLE
            val minimumAgeNotes = findViewById<TextView>(R.id.minimum_age_notes)
            minimumAgeNotes.text = getString(R.string.create_booking_minimum_age_text, minimumAge)
            // A missing flag counts as fulfilled, so only an explicit false switches the notes to
            // the error color.
            val isMinimumAgeFulfilled = intent.getBooleanExtra(ARGUMENT_IS_MINIMUM_AGE_FULFILLED, true)
            if (!isMinimumAgeFulfilled) {
                minimumAgeNotes.setTextColor(ContextCompat.getColor(this, R.color.errorBackground))
            }
        }

        val insurances = intent.getParcelableArrayListExtra<CarHelper.ComparableInsurance>(ARGUMENT_INSURANCES_LIST)

        // The header is already set up by now, but a null list ends the screen at once; the return
        // keeps the rest of the setup from running on a finishing activity.
        if (insurances == null) {
            finishActivity()
            return
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        val mLayoutManager = LinearLayoutManager(this)
        // Dividers follow the layout manager's orientation, which is vertical by default. They use
        // the custom divider drawable when it resolves; otherwise the decoration keeps its default
        // drawable.
        val itemDecoration = DividerItemDecoration(this, mLayoutManager.orientation)
        ContextCompat.getDrawable(this, R.drawable.list_divider_horizontal)?.let {
            itemDecoration.setDrawable(it)
        }
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = InsuranceDetailsAdapter(insurances, getOnAttachmentClickListener())

        findViewById<View>(R.id.close).setOnClickListener {
            finishActivity()
        }
    }

    private fun getOnAttachmentClickListener(): InsuranceDetailsAdapter.OnAttachmentClickListener {
        return object : InsuranceDetailsAdapter.OnAttachmentClickListener {
            /**
             * Each attachment tap opens that attachment's url through WebRoutesHelper.openUrl,
             * with this activity as the context.
             */
            override fun onAttachmentClick(attachment: Attachment) {
                WebRoutesHelper.openUrl(this@InsuranceDetailsActivity, attachment.url)
            }
        }
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "insurance_details")
    }

    private fun finishActivity() {
        finish()
        // The exit transition is overridden after finish() only below Android 14
        // (UPSIDE_DOWN_CAKE); newer versions skip the override.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransitionExit()
        }
    }
}
