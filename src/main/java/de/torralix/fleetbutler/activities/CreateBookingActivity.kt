package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dagger.hilt.android.AndroidEntryPoint

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.BookableExtrasAdapter
import de.torralix.fleetbutler.damage.DamageHandlerHelper
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.fragments.StationBasedConfirmBookingFragment
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.CalendarHelper
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.Car

import java.io.Serializable
import java.util.Calendar

import javax.inject.Inject

/**
 * Books a car: shows the car with the chosen period and use, lets the availability calendar change
 * the period, and goes on to the purchase confirmation, which creates the booking. The new booking
 * is handed back as RESULT_BOOKING with RESULT_OK. App links and the search pass the period
 * (ARGUMENT_FROM/ARGUMENT_UNTIL); "book again" passes none and asks for the calendar right away
 * (ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY). Without a car the screen closes. The car's extras
 * are switched on here, and the prices row opens the car's tariff for the chosen use.
 */
@AndroidEntryPoint
class CreateBookingActivity : Hilt_CreateBookingActivity() {

    companion object {
        const val ARGUMENT_CAR = "ARGUMENT_CAR"
        const val ARGUMENT_IS_PRIVATE = "ARGUMENT_IS_PRIVATE"
        const val ARGUMENT_WITH_COST_CENTER = "ARGUMENT_WITH_COST_CENTER"
        const val ARGUMENT_WITH_CUSTOMER_REFERENCE = "ARGUMENT_WITH_CUSTOMER_REFERENCE"
        const val ARGUMENT_FROM = "ARGUMENT_FROM"
        const val ARGUMENT_UNTIL = "ARGUMENT_UNTIL"
        const val ARGUMENT_PLANNED_DISTANCE = "ARGUMENT_PLANNED_DISTANCE"
        const val ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY = "ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY"
        const val RESULT_BOOKING = "RESULT_BOOKING"
    }

    /**
     * Set by CreateBookingActivity_MembersInjector, so it must not be private.
     */
    @Inject
    lateinit var damageHandlerHelper: DamageHandlerHelper

    private var mCar: Car? = null
    private var mFrom: Calendar = Calendar.getInstance()
    private var mUntil: Calendar = Calendar.getInstance()
    private var mIsPrivate = false
    private var mPlannedDistance = 0
    private var mWithCostCenter = false
    private var mWithCustomerReference = false

    private var mFromValue: TextView? = null
    private var mUntilValue: TextView? = null
    /** In its edit mode: its selected ids are handed on to the confirmation. */
    private val mBookableExtrasAdapter = BookableExtrasAdapter()

    /**
     * Registered as a property initializer, before the activity is started. Only a picked range
     * with both bounds changes the period.
     */
    private val availabilityCalendarActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val from = result.data?.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_FROM) as Calendar?
                val until = result.data?.getSerializableExtra(ChooseTimeRangeModalActivity.ARGUMENT_SELECTED_UNTIL) as Calendar?
                if (from != null && until != null) {
                    mFrom = from
                    mUntil = until
                    updatePeriod()
                }
            }
        }

    /**
     * A confirmed booking ends this screen with the booking as its result. Closing the confirmation
     * keeps this screen open.
     */
    private val confirmPurchaseActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val booking: Booking? = result.data?.getParcelableExtra(StationBasedConfirmBookingFragment.RESULT_CONFIRMED_BOOKING)
                if (booking != null) {
                    val resultIntent = Intent()
                    resultIntent.putExtra(RESULT_BOOKING, booking as Parcelable)
                    setResult(RESULT_OK, resultIntent)
                    overridePendingTransitionAndFinish()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_booking)
        setupToolbarWithHome()

        val car: Car? = intent.getParcelableExtra(ARGUMENT_CAR)
        if (car?.id == null) {
            overridePendingTransitionAndFinish()
            return
        }
        mCar = car
        mIsPrivate = intent.getBooleanExtra(ARGUMENT_IS_PRIVATE, false)
        mWithCostCenter = intent.getBooleanExtra(ARGUMENT_WITH_COST_CENTER, false)
        mWithCustomerReference = intent.getBooleanExtra(ARGUMENT_WITH_CUSTOMER_REFERENCE, false)
        mPlannedDistance = intent.getIntExtra(ARGUMENT_PLANNED_DISTANCE, 0)

        // Without a period it starts now and lasts the team's suggested booking duration.
        mFrom = (intent.getSerializableExtra(ARGUMENT_FROM) as Calendar?) ?: Calendar.getInstance()
        mUntil = (intent.getSerializableExtra(ARGUMENT_UNTIL) as Calendar?)
            ?: CalendarHelper.getSuitableRecommendedCarAvailableUntil(mFrom)

        PrintHelper.picture(this, car.image?.url, findViewById<ImageView>(R.id.image))
        findViewById<TextView>(R.id.title).text = car.label
        findViewById<TextView>(R.id.subtitle).text = car.license

        mFromValue = findViewById(R.id.from_value)
        mUntilValue = findViewById(R.id.until_value)
        updatePeriod()
        findViewById<View>(R.id.from_row).setOnClickListener { showAvailability(false) }
        findViewById<View>(R.id.until_row).setOnClickListener { showAvailability(true) }

        // The use can only be switched where both the team and the car allow both uses.
        val privateSwitch = findViewById<SwitchCompat>(R.id.private_switch)
        if (TeamHelper.featurePrivateBookings() && TeamHelper.featureCommercialBookings() &&
            car.privateBookingsAllowed == true && car.commercialBookingsAllowed == true
        ) {
            privateSwitch.visibility = View.VISIBLE
            privateSwitch.isChecked = mIsPrivate
            privateSwitch.setOnCheckedChangeListener { _, isChecked -> mIsPrivate = isChecked }
        }

        // Shown only when the car offers extras.
        car.bookableExtras?.takeIf { it.isNotEmpty() }?.let {
            findViewById<View>(R.id.bookable_extras_layout).visibility = View.VISIBLE
            val recyclerView = findViewById<RecyclerView>(R.id.bookable_extras_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = mBookableExtrasAdapter
            mBookableExtrasAdapter.setEntries(it)
            mBookableExtrasAdapter.reload(this, false)
        }
        findViewById<View>(R.id.prices_row).setOnClickListener { showPrices() }

        findViewById<View>(R.id.continue_button).setOnClickListener { showConfirmPurchase() }

        if (savedInstanceState == null && intent.getBooleanExtra(ARGUMENT_SHOULD_DIRECTLY_SHOW_AVAILABILITY, false)) {
            showAvailability(false)
        }
    }

    private fun updatePeriod() {
        mFromValue?.text = PrintHelper.getDateTimeString(mFrom)
        mUntilValue?.text = PrintHelper.getDateTimeString(mUntil)
    }

    /**
     * The calendar gets the current period, so it opens the time picker on the slot that holds it;
     * from the until row the picker starts on the end.
     */
    private fun showAvailability(defaultOnUntilMode: Boolean) {
        val car = mCar ?: return
        val intent = Intent(this, AvailabilityCalendarActivity::class.java)
        intent.putExtra(AvailabilityCalendarActivity.ARGUMENT_CAR_ID, car.id)
        intent.putExtra(AvailabilityCalendarActivity.ARGUMENT_SELECTED_FROM, mFrom as Serializable)
        intent.putExtra(AvailabilityCalendarActivity.ARGUMENT_SELECTED_UNTIL, mUntil as Serializable)
        intent.putExtra(AvailabilityCalendarActivity.ARGUMENT_IS_PRIVATE, mIsPrivate)
        intent.putExtra(AvailabilityCalendarActivity.ARGUMENT_IS_VEHICLE_CLASS, CarHelper.isClassVehicle(car))
        intent.putExtra("ARGUMENT_DEFAULT_ON_UNTIL_MODE", defaultOnUntilMode)
        availabilityCalendarActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showPrices() {
        val car = mCar ?: return
        val intent = Intent(this, PricingDetailsActivity::class.java)
        intent.putExtra(PricingDetailsActivity.ARGUMENT_SHOW_TARIFFS, true)
        intent.putExtra(PricingDetailsActivity.ARGUMENT_CAR_ID, car.id)
        intent.putExtra(PricingDetailsActivity.ARGUMENT_IS_PRIVATE, mIsPrivate)
        startActivity(intent)
        overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun showConfirmPurchase() {
        val car = mCar ?: return
        val intent = Intent(this, ConfirmPurchaseActivity::class.java)
        intent.putExtra(
            ConfirmPurchaseActivity.ARGUMENT_CONFIRMATION_CONTEXT,
            ConfirmPurchaseActivity.EnumConfirmationContext.STATION_BASED_BOOKING as Serializable
        )
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_CAR, car as Parcelable)
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_FROM, mFrom as Serializable)
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_UNTIL, mUntil as Serializable)
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_IS_PRIVATE, mIsPrivate)
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_PLANNED_DISTANCE, mPlannedDistance)
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_WITH_COST_CENTER, mWithCostCenter)
        intent.putExtra(ConfirmPurchaseActivity.ARGUMENT_WITH_CUSTOMER_REFERENCE, mWithCustomerReference)
        intent.putIntegerArrayListExtra(ConfirmPurchaseActivity.ARGUMENT_SELECTED_BOOKABLE_EXTRAS, ArrayList(mBookableExtrasAdapter.selectedBookableExtras))
        confirmPurchaseActivityResultLauncher.launch(intent)
        overridePendingTransitionOpen(R.anim.slide_from_bottom, R.anim.hold)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, AnalyticsHelper.SCREEN_NAME_PRE_BOOKING)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }
}
