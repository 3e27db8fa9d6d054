/*
 * Lists the kinds of problem a user can report for the booking passed in the intent, and opens the
 * matching flow on tap. Cleanliness and other are always offered. Damage report is put first only
 * when the injected DamageHandlerHelper says damage assessment is advertised for the booking. Taps
 * go from the adapter's listener into onProblemReportItemClicked, which dispatches by type: the
 * damage flow is handed to the helper, while the other two start activities with the booking id.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.ProblemReportAdapter
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.models.Booking
import javax.inject.Inject

@AndroidEntryPoint
class ProblemReportActivity : Hilt_ProblemReportActivity() {

    /**
     * Hilt injects this during super.onCreate, so it must not be used before that call.
     */
    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper

    /**
     * Null if the intent lacks the extra. The damage flow receives it as is, while the cleanliness
     * and other flows do nothing when it is null.
     */
    var mBooking: Booking? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_problem_report)
        setupToolbarWithHome()
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        // The list is mutable so the damage option can be inserted at index 0, giving the order
        // damage, cleanliness, other.
        val reportTypes: MutableList<ProblemReportAdapter.EnumProblemReportType> = arrayListOf(
                ProblemReportAdapter.EnumProblemReportType.CLEANLINESS_REPORT,
                ProblemReportAdapter.EnumProblemReportType.OTHER
        )

        /*
        Damage report option is only offered when damage assessment is advertised for this booking
         */
        if(damageHandlerHelper.featureAdvertiseDamageAssessment(this, mBooking))
            reportTypes.add(0, ProblemReportAdapter.EnumProblemReportType.DAMAGE_REPORT)

        val adapter = ProblemReportAdapter(
                reportTypes,
                object : ProblemReportAdapter.OnProblemReportClickListener {
                    override fun onProblemReportClick(problemReportType: ProblemReportAdapter.EnumProblemReportType) {
                        this@ProblemReportActivity.onProblemReportItemClicked(problemReportType)
                    }
                }
        )
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        recyclerView.layoutManager = layoutManager
    }

    fun onProblemReportItemClicked(type: ProblemReportAdapter.EnumProblemReportType) {
        when (type) {
            ProblemReportAdapter.EnumProblemReportType.DAMAGE_REPORT -> openDamageReport()
            ProblemReportAdapter.EnumProblemReportType.CLEANLINESS_REPORT -> openCleanlinessReport()
            ProblemReportAdapter.EnumProblemReportType.OTHER -> openOtherProblemReport()
        }
    }

    private fun openDamageReport() {
        damageHandlerHelper.showDamageReport(this, mBooking)
    }

    private fun openCleanlinessReport() {
        mBooking?.let {
            // The cleanliness screen starts only with a non-null booking id; otherwise the tap is
            // ignored. The extra key is a literal string and must match the one the receiving
            // activity reads.
            it.id?.let { bookingId ->
                val intent = Intent(this, CleanlinessActivity::class.java)
                intent.putExtra("ARGUMENT_BOOKING_ID", bookingId)
                startActivity(intent)
                overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
            }
        }
    }

    private fun openOtherProblemReport() {
        mBooking?.let {
            val intent = Intent(this, SubmitProblemActivity::class.java)
            intent.putExtra("ARGUMENT_SCOPE", "problem_report")
            // Unlike the cleanliness flow, only the booking must be non-null here; its id is put
            // even when null, alongside the fixed "problem_report" scope.
            intent.putExtra("ARGUMENT_BOOKING_ID", it.id)
            startActivity(intent)
            overridePendingTransitionOpen(R.anim.fade_in, R.anim.hold)
        }
    }

    companion object {
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "problem_report")
    }

    /**
     * Closes the screen with the custom transition and returns false without calling the
     * superclass, so default up navigation does not run.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
