/*
 * Displays a car's tariff slots, the fee list, or both, in two recycler views. onCreate reads the
 * intent flags. A tariff passed in directly is shown without any network load; otherwise tariffs
 * are fetched per car and fees through a Graphiti penalties query, with LoadTariffsCallback and
 * LoadFeesCallback receiving the results. Both paths reshape raw data before display:
 * improveTariffs turns the base fee and the per-kilometre price into extra slots, and
 * getImprovedFees builds a sectioned list with synthetic rows. Each setup method creates its
 * adapter once, and later calls only replace that adapter's entries.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.FeesAdapter
import de.torralix.fleetbutler.adapter.PricingDetailsAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.TimeHelper
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiPenalty
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.Currency
import de.torralix.fleetbutler_sdk.models.EnumPenaltyReason
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.Tariff
import de.torralix.fleetbutler_sdk.models.TariffSlot

class PricingDetailsActivity : IndividualActivity() {

    private var showTariffs: Boolean = false
    private var showFees: Boolean = false
    private var carId: Int = -1
    private var isPrivate: Boolean = false

    internal var pricing: Pricing? = null
    private var tariffToShow: Tariff? = null
    private var minimalChargeValue: Currency? = null
    /**
     * Stays -1 until tariff slots are appended. After that it is the position in tariffSlotsToShow
     * where they begin, and it is passed to PricingDetailsAdapter when the adapter is created.
     */
    internal var tariffsStartIndex = -1


    /**
     * Holds the slots shown in the pricing list; in this class entries are only appended to it,
     * never removed.
     */
    internal val tariffSlotsToShow = ArrayList<TariffSlot>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pricing_details)

        setupToolbarWithHome()

        showTariffs = intent.getBooleanExtra(ARGUMENT_SHOW_TARIFFS, false)
        showFees = intent.getBooleanExtra(ARGUMENT_SHOW_FEES, false)
        carId = intent.getIntExtra(ARGUMENT_CAR_ID, -1)
        pricing = intent.getParcelableExtra(ARGUMENT_PRICING)
        isPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)

        tariffToShow = intent.getParcelableExtra(ARGUMENT_TARIFF_TO_SHOW)

        // With no tariff, no fees flag and no car id there is nothing to show, so the screen
        // closes at once.
        if (tariffToShow == null && !showFees && carId == -1) {
            overridePendingTransitionAndFinish()
            return
        }
        // A passed tariff takes priority: the return skips both network loads, even if the show
        // flags are set.
        tariffToShow?.let {
            showPassedTariff(it)
            return
        }


        if (showTariffs) {
            loadTariffs()
        }

        if (showFees) {
            // In fees-only mode the title switches to fees, and the fees list's top margin is
            // removed because no tariff list is shown in this mode.
            if (!showTariffs) {
                title = getString(R.string.booking_fees_row_title)
                val recyclerView = findViewById<RecyclerView>(R.id.fees_recycler_view)
                val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = 0
                recyclerView.layoutParams = params
            }
            loadFees()
        }
    }

    private fun loadTariffs() {
        showGlobalProgress()

        val params = Api.ParamsForGetCarTariffBuilder()
        params.setIsPrivate(isPrivate)

        Api.getInstance()
                .getCarTariff(this, carId.toString(), params, LoadTariffsCallback(this))
    }

    private fun showPassedTariff(tariffToShow: Tariff) {
        showGlobalProgress()
        // The tariff is processed after a 100 ms delay on the main looper, with the global
        // progress shown meanwhile, so the view work below runs on the main thread.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                val tariff = improveTariffs(this, tariffToShow)
                tariff.tariffSlots?.let {
                    // The size is recorded before appending, so it marks where this tariff's slots
                    // begin; on an empty list that index is 0.
                    tariffsStartIndex = tariffSlotsToShow.size
                    tariffSlotsToShow.addAll(it)
                }

                setupPricingDetailsRecyclerView()
                dismissGlobalProgress()
            }, 100
        )
    }

    /**
     * Mutates and returns the same tariff, and stores its minimal charge for the adapter. A base
     * fee above 0 cents becomes the slot at index 0, creating the list if it is missing. A
     * non-null per-km price is appended at the end, but only when the slot list exists. Example:
     * base fee 500 cents, slots [A, B] and a per-km price give [base fee, A, B, km price]. With a
     * base fee of 0 and null slots, the list stays null and no kilometre row is added.
     */
    internal fun improveTariffs(context: Context, tariff: Tariff): Tariff {
        minimalChargeValue = tariff.minimalChargeValue
        tariff.baseFee?.cents?.let {
            if (it > 0) {
                val tariffSlot = TariffSlot()
                tariffSlot.title = context.getString(R.string.tariff_slot_base_fee)
                tariffSlot.toPayPerUnit = tariff.baseFee
                if (tariff.tariffSlots == null) {
                    tariff.tariffSlots = ArrayList()
                }
                tariff.tariffSlots?.add(0, tariffSlot)
            }
        }
        tariff.toPayPerKm?.let {
            val tariffSlot = TariffSlot()
            tariffSlot.title = context.getString(R.string.tariff_slot_kilometer_price)
            tariffSlot.toPayPerUnit = tariff.toPayPerKm
            tariff.tariffSlots?.add(tariffSlot)
        }
        return tariff
    }

    internal fun setupPricingDetailsRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.pricing_details_recycler_view)
        // The adapter is looked up from the view, so only the first call builds it and later calls
        // just swap entries. tariffsStartIndex, pricing and minimalChargeValue are read only at
        // creation, so they must be set before the first call.
        var adapter = recyclerView?.adapter as? PricingDetailsAdapter

        if (adapter == null) {
            val recyclerView1: RecyclerView? = recyclerView
            recyclerView1?.setItemAnimator(DefaultItemAnimator())
            val layoutManager = LinearLayoutManager(this)
            recyclerView.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
            recyclerView?.layoutManager = layoutManager

            adapter = PricingDetailsAdapter(tariffsStartIndex, pricing, minimalChargeValue)
            recyclerView.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
            recyclerView.adapter = adapter
            val emptyView: View? = findViewById(R.id.pricing_empty)
            adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
            adapter.applyEmptyState(recyclerView, emptyView)
        }
        // The adapter receives the shared slot list itself, followed by a reload.
        adapter.setEntries(tariffSlotsToShow)
        adapter.reload(this, false)
    }

    private fun loadFees() {
        showGlobalProgress()

        val paramsBuilder = ParamsForGraphitiCallBuilder()
        // The payload field is requested because getImprovedFees reads minimumDelayedDuration from
        // it. The page size of 1000 lets all penalties arrive in a single page.
        paramsBuilder.setExtraFields("penalties", listOf("payload"))
        paramsBuilder.setPage("size", "1000")

        // This instance only supplies the class type that the Graphiti call uses to parse the
        // result.
        val response = GraphitiGenericArrayResponse(GraphitiPenalty::class.java)

        Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiPenalty>>().getGraphitiCallResults(
                this,
                response.classType,
                listOf("penalties"),
                paramsBuilder.export(),
                LoadFeesCallback(this)
        )
    }

    /**
     * Builds the displayed order: free-cancellation row, then real cancellation fees, start-time
     * row, a placeholder row, end-time row, delayed-return fees, and finally every other fee
     * sorted by title. The three titled synthetic rows get only a reason and a title, plus a value
     * for the end-time row. Null input yields just the four synthetic rows.
     */
    internal fun getImprovedFees(context: Context, fees: List<GraphitiPenalty>?): List<GraphitiPenalty> {
        val improvedFees = ArrayList<GraphitiPenalty>()
        val freeCancellation = GraphitiPenalty()
        freeCancellation.reason = EnumPenaltyReason.CANCELLED_BOOKING
        freeCancellation.title = context.getString(R.string.fees_free_cancellation_title)
        val startTime = GraphitiPenalty()
        startTime.reason = EnumPenaltyReason.CANCELLED_BOOKING
        startTime.title = context.getString(R.string.fees_booking_start_time_row_title)
        val endTime = GraphitiPenalty()
        endTime.reason = EnumPenaltyReason.DELAYED_VEHICLE_RETURN
        endTime.title = context.getString(R.string.fees_booking_end_time_row_title)

        val realFees = ArrayList<GraphitiPenalty>()
        // A delayed-return fee whose minimum delay parses to 0 seconds is moved off the list and
        // lends its value to the end-time row; if several match, the last one wins. For example,
        // "PT0S" gives 0 and is moved, while "PT15M" gives 900 and stays. A delayed-return fee
        // without a minimum delay stays in realFees.
        var zeroEndTime: GraphitiPenalty? = null
        fees?.let {
            for (fee in it) {
                val minimumDelay = fee.payload?.minimumDelayedDuration
                if (fee.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN && minimumDelay != null
                        && TimeHelper.parseISO8601DurationIntoSeconds(minimumDelay).toInt() == 0) {
                    zeroEndTime = fee
                } else {
                    realFees.add(fee)
                }
            }
        }

        zeroEndTime?.let {
            endTime.value = it.value
        }

        // This row carries only a reason, with no title or value, and is placed between the
        // start-time and end-time rows.
        val spinner = GraphitiPenalty()
        spinner.reason = EnumPenaltyReason.DELAYED_VEHICLE_RETURN

        improvedFees.add(freeCancellation)
        improvedFees.addAll(realFees.filter { fee -> fee.reason == EnumPenaltyReason.CANCELLED_BOOKING }.sortedWith(CancellationFeesComparator()))
        improvedFees.add(startTime)

        improvedFees.add(spinner)
        improvedFees.add(endTime)

        improvedFees.addAll(realFees.filter { fee -> fee.reason == EnumPenaltyReason.DELAYED_VEHICLE_RETURN }.sortedWith(DelayedReturnFeesComparator()))

        // For enum constants the identity check matches equality; a fee with a null reason also
        // falls into this last, title-sorted group.
        improvedFees.addAll(realFees.filter { fee -> fee.reason !== EnumPenaltyReason.CANCELLED_BOOKING && fee.reason !== EnumPenaltyReason.DELAYED_VEHICLE_RETURN }.sortedWith(FeesByTitleComparator()))

        return improvedFees
    }

    internal fun setupFeesRecyclerView(feesToShow: List<GraphitiPenalty>) {
        val recyclerView = findViewById<RecyclerView>(R.id.fees_recycler_view)
        // As with the tariff list, the adapter is created and decorated only on the first call;
        // later calls just replace entries and reload.
        var adapter = recyclerView?.adapter as? FeesAdapter

        if (adapter == null) {
            recyclerView?.itemAnimator = DefaultItemAnimator()
            adapter = FeesAdapter()
            recyclerView.addItemDecoration(StickyRecyclerHeadersDecoration(adapter))
            recyclerView.adapter = adapter
            val emptyView = findViewById<View>(R.id.fees_empty)
            adapter.applyScrollListener(recyclerView, LinearLayoutManager(this))
            adapter.applyEmptyState(recyclerView, emptyView)
        }
        adapter.setEntries(feesToShow)
        adapter.reload(this, false)
    }

    companion object {

        const val ARGUMENT_SHOW_TARIFFS = "ARGUMENT_SHOW_TARIFFS"
        const val ARGUMENT_TARIFF_TO_SHOW = "ARGUMENT_TARIFF_TO_SHOW"
        const val ARGUMENT_SHOW_FEES = "ARGUMENT_SHOW_FEES"
        const val ARGUMENT_CAR_ID = "ARGUMENT_CAR_ID"
        const val ARGUMENT_PRICING = "ARGUMENT_PRICING"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "tariffs")
    }

    /**
     * Finishes with the custom transition and returns false without calling the superclass, so
     * default up navigation does not run.
     */
    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
