/*
 * Shows one page of the steps that follow the start of a booking. The page is chosen by an
 * EnumBookingStartedStep and filled from the booking and its damage protocol passed in the
 * arguments. onCreate unpacks the arguments, and onViewCreated maps the step to an image, a title
 * and a description and labels the button next or done. The two success steps also add up to three
 * FAQ rows and a usage instructions button. Every user action is handed to
 * BookingStartedStepListener, which is set by the host with setListener or taken from the context
 * in onAttach; without one, clicks do nothing.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.BookingStartedStepsAdapter.EnumBookingStartedStep
import de.torralix.fleetbutler.helper.FAQHelper
import de.torralix.fleetbutler.models.FAQItem
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import de.torralix.fleetbutler_sdk.models.EnumVehicleType

/**
 * One step after a booking started: what to do, with a button to go on. The success steps also
 * list the vehicle's FAQ and link its usage instructions.
 */
class BookingStartedStepFragment : Fragment() {

    /**
     * The callbacks the host implements for each button on the page; the fragment itself only
     * reports clicks.
     */
    interface BookingStartedStepListener {
        fun onNextClicked()

        fun onFAQItemClicked(faqItem: FAQItem)

        fun onOtherFAQItemClicked()

        fun onUsageInstructionsClicked(url: String)
    }

    private var mListener: BookingStartedStepListener? = null
    /**
     * These are the values used when arguments are missing: the success step, no booking, no
     * damage protocol and not the last step.
     */
    private var mStep: EnumBookingStartedStep = EnumBookingStartedStep.SUCCESS_STEP
    private var mBooking: Booking? = null
    private var mDamageProtocol: DamageProtocol? = null
    private var mIsLastStep = false

    fun setListener(listener: BookingStartedStepListener) {
        mListener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A page restored by the pager has no listener set; its host is the listener then.
        if (mListener == null && context is BookingStartedStepListener) {
            mListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The step travels as its enum name. The default only covers a missing key; a name
            // that matches no constant makes valueOf throw.
            mStep = EnumBookingStartedStep.valueOf(it.getString(ARGUMENT_STEP, EnumBookingStartedStep.SUCCESS_STEP.name))
            // Read as a plain Parcelable and cast, so a missing value or an object of another type
            // leaves the field null rather than failing.
            mBooking = it.getParcelable<Parcelable>(ARGUMENT_BOOKING) as? Booking
            mDamageProtocol = it.getParcelable<Parcelable>(ARGUMENT_DAMAGE_PROTOCOL) as? DamageProtocol
            mIsLastStep = it.getBoolean(ARGUMENT_IS_LAST_STEP, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_started_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val image = view.findViewById<ImageView>(R.id.step_image)
        val title = view.findViewById<TextView>(R.id.step_title)
        val description = view.findViewById<TextView>(R.id.step_description)
        val nextButton = view.findViewById<Button>(R.id.step_next)

        image.setImageResource(getStepImage())
        title.text = getString(getStepTitle())
        description.text = getStepDescription()

        // Only the last step's button says done; the click calls onNextClicked in both cases.
        nextButton.text = getString(if (mIsLastStep) R.string.booking_started_step_done_button else R.string.booking_started_step_next_button)
        nextButton.setOnClickListener { mListener?.onNextClicked() }

        // FAQ and usage instructions appear only on the two success steps; the other steps show
        // just the image, the texts and the button.
        if (mStep == EnumBookingStartedStep.SUCCESS_STEP || mStep == EnumBookingStartedStep.SUCCESS_BIKE_STEP) {
            showFAQ(view)
            showUsageInstructions(view)
        }
    }

    private fun showFAQ(view: View) {
        // When the vehicle FAQ has no item list, the whole section is skipped, including the
        // button for other questions.
        val faqItems = FAQHelper.getVehicleFAQ(context, mBooking?.car).faqItems ?: return
        val faqLayout = view.findViewById<LinearLayout>(R.id.step_faq_items)
        // At most MAX_SHOWN_FAQ_ITEMS (3) rows are added, in the order given; a list of 5 shows
        // its first 3.
        for (faqItem in faqItems.take(MAX_SHOWN_FAQ_ITEMS)) {
            // Inflated against faqLayout to get its layout params but not attached, then added by
            // hand; the root of the row layout must be a TextView or the cast fails.
            val row = layoutInflater.inflate(R.layout.list_entry_booking_started_step_faq, faqLayout, false) as TextView
            row.text = faqItem.title
            row.setOnClickListener { mListener?.onFAQItemClicked(faqItem) }
            faqLayout.addView(row)
        }
        // An empty item list hides the container but still shows the other-FAQ button, since only
        // a null list returns early.
        faqLayout.visibility = if (faqLayout.childCount > 0) View.VISIBLE else View.GONE
        val otherFAQButton = view.findViewById<Button>(R.id.step_other_faq)
        otherFAQButton.visibility = View.VISIBLE
        otherFAQButton.setOnClickListener { mListener?.onOtherFAQItemClicked() }
    }

    private fun showUsageInstructions(view: View) {
        val url = mBooking?.car?.vehicleUsageInstructionsUrl
        // A null, empty or whitespace-only URL leaves the button as the layout has it; the smart
        // cast after this check lets the listener pass url as a String.
        if (url.isNullOrBlank()) {
            return
        }
        val usageInstructionsButton = view.findViewById<Button>(R.id.step_usage_instructions)
        usageInstructionsButton.visibility = View.VISIBLE
        usageInstructionsButton.setOnClickListener { mListener?.onUsageInstructionsClicked(url) }
    }

    private fun getStepImage(): Int {
        // This when and the two below are expressions over the enum without an else, so a new step
        // fails to compile until each of them has a branch.
        return when (mStep) {
            EnumBookingStartedStep.DAMAGE_PROTOCOL_STEP -> R.drawable.img_car_solo
            EnumBookingStartedStep.DETACH_CABLE_STEP -> R.drawable.ic_plug_type2_balck_24dp
            EnumBookingStartedStep.GRAB_HELMET_STEP -> R.drawable.img_scooter_solo
            EnumBookingStartedStep.REMOVE_KEY_STEP -> R.drawable.img_car_solo
            EnumBookingStartedStep.DETACH_BIKE_CABLE_STEP -> R.drawable.ic_plug_schuko_balck_24dp
            EnumBookingStartedStep.SUCCESS_BIKE_STEP -> R.drawable.img_bike_solo
            // The car success step picks its picture by vehicle type; any other type, or a missing
            // booking or car, shows the car.
            EnumBookingStartedStep.SUCCESS_STEP -> when (mBooking?.car?.vehicleType) {
                EnumVehicleType.SCOOTER -> R.drawable.img_scooter_solo
                EnumVehicleType.KICKSCOOTER -> R.drawable.img_kickscooter_solo
                else -> R.drawable.img_car_solo
            }
        }
    }

    private fun getStepTitle(): Int {
        return when (mStep) {
            EnumBookingStartedStep.DAMAGE_PROTOCOL_STEP -> R.string.booking_started_step_damage_protocol_title
            EnumBookingStartedStep.DETACH_CABLE_STEP -> R.string.booking_started_step_detach_cable_title
            EnumBookingStartedStep.GRAB_HELMET_STEP -> R.string.booking_started_step_grab_helmet_title
            EnumBookingStartedStep.REMOVE_KEY_STEP -> R.string.booking_started_step_remove_key_title
            EnumBookingStartedStep.DETACH_BIKE_CABLE_STEP -> R.string.booking_started_step_detach_bike_cable_title
            EnumBookingStartedStep.SUCCESS_STEP -> R.string.booking_started_step_success_title
            EnumBookingStartedStep.SUCCESS_BIKE_STEP -> R.string.booking_started_step_success_bike_title
        }
    }

    private fun getStepDescription(): String {
        return when (mStep) {
            EnumBookingStartedStep.DAMAGE_PROTOCOL_STEP -> {
                val description = getString(R.string.booking_started_step_damage_protocol_text)
                // The damages already known are named, so the user only reports new ones.
                val damageCount = mDamageProtocol?.damages?.size ?: 0
                if (damageCount > 0) {
                    // Example: with 2 known damages the text is the base text, a blank line, then
                    // the plural text formatted with 2. With 0 damages or no protocol, only the
                    // base text is shown.
                    description + "\n\n" + resources.getQuantityString(R.plurals.booking_started_step_known_damages_text, damageCount, damageCount)
                } else {
                    description
                }
            }
            EnumBookingStartedStep.DETACH_CABLE_STEP -> getString(R.string.booking_started_step_detach_cable_text)
            EnumBookingStartedStep.GRAB_HELMET_STEP -> getString(R.string.booking_started_step_grab_helmet_text)
            EnumBookingStartedStep.REMOVE_KEY_STEP -> getString(R.string.booking_started_step_remove_key_text)
            EnumBookingStartedStep.DETACH_BIKE_CABLE_STEP -> getString(R.string.booking_started_step_detach_bike_cable_text)
            EnumBookingStartedStep.SUCCESS_STEP -> getString(R.string.booking_started_step_success_text)
            EnumBookingStartedStep.SUCCESS_BIKE_STEP -> getString(R.string.booking_started_step_success_bike_text)
        }
    }

    companion object {
        private const val ARGUMENT_STEP = "ARGUMENT_STEP"
        private const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        private const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
        private const val ARGUMENT_IS_LAST_STEP = "ARGUMENT_IS_LAST_STEP"
        private const val MAX_SHOWN_FAQ_ITEMS = 3

        @JvmStatic
        fun newInstance(step: EnumBookingStartedStep, booking: Booking, damageProtocol: DamageProtocol?, isLastStep: Boolean): BookingStartedStepFragment {
            val fragment = BookingStartedStepFragment()
            val bundle = Bundle()
            bundle.putString(ARGUMENT_STEP, step.name)
            bundle.putParcelable(ARGUMENT_BOOKING, booking)
            bundle.putParcelable(ARGUMENT_DAMAGE_PROTOCOL, damageProtocol)
            bundle.putBoolean(ARGUMENT_IS_LAST_STEP, isLastStep)
            fragment.arguments = bundle
            return fragment
        }
    }
}
