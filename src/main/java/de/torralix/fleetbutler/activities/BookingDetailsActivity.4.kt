package de.torralix.fleetbutler.activities

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.github.florent37.tutoshowcase.TutoShowcase
import com.github.florent37.viewanimator.ViewAnimator
import com.ncorti.slidetoact.SlideToActView
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.helper.CarHelper
import de.torralix.fleetbutler.helper.CustomTextProvider
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler_sdk.models.Booking

@AndroidEntryPoint
class BookingDetailsActivity : BaseActivity(), BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {

    private lateinit var binding: ActivityBookingDetailsBinding
    private var isBookingInteractionsLocked: Boolean = false

    // Listener
    private val onSlideToStartBookingListener = object : SlideToActView.OnSlideToActAnimationEventListener {
        override fun onSlideCompleteAnimationStarted(view: SlideToActView, threshold: Float) {}

        override fun onSlideCompleteAnimationEnded(view: SlideToActView) {}

        override fun onSlideResetAnimationStarted(view: SlideToActView) {}

        override fun onSlideResetAnimationEnded(view: SlideToActView) {}
    }

    private fun setNormalStartableState(booking: Booking) {
        binding.startBookingAction.visibility = View.VISIBLE
        binding.startBookingSlider.text = CustomTextProvider.startBookingSliderText(this, booking.car?.vehicleType)
        binding.dummyTapView.visibility = View.VISIBLE
        binding.startBookingSlider.setOnSlideToActAnimationEventListener(onSlideToStartBookingListener)

        showSliderShowCaseTutorial(booking, false)
    }
    /**
     * Without hardware, a plain button replaces the slider.
     */
    private fun setNoHardwareStartableState(){
        val text = getString(R.string.start_booking_button_title)
        setBookingActionButtonVisibleState(true, text)

        binding.bookingActionButton.setOnClickListener {
            showNoHardwareStartBooking()
        }
    }

    /**
     * Disabled button that only shows the date and time when the booking becomes startable. It
     * gets no click listener.
     */
    private fun setStartableInFutureState(booking: Booking) {
        setBookingActionButtonVisibleState(
            false,
            getString(R.string.booking_start_booking_in_future_button, PrintHelper.getVeryShortDateString(booking.startableAt), PrintHelper.getTimeString(booking.startableAt)),
            R.drawable.ic_warning_outline_gray_24dp
        )
    }

    /**
     * Either sets the intermediate booking actions or shows the "End booking" button
     */
    private fun setRunningState(isSupportingIntermediate: Boolean) {
        // Stops the start animation and progress and unlocks interactions before the running
        // actions are wired up.
        binding.startBookingSlider.setIsAnimating(false)
        binding.startBookingProgress.visibility = View.GONE
        isBookingInteractionsLocked = false

        // With intermediate support, the secondary action ends the booking instead of the main
        // action button.
        if (isSupportingIntermediate) {
            binding.intermediateActionsLayout.visibility = View.VISIBLE
            binding.intermediateAction.setOnClickListener {
                showIntermediateActions()
            }
            binding.bookingSecondaryAction.setOnClickListener {
                endBooking()
            }
        } else {
            val text = getString(R.string.end_booking_button_title)
            setBookingActionButtonVisibleState(true, text)

            binding.bookingActionButton.setOnClickListener {
                // End booking
                endBooking()
            }
        }
    }

    private fun setBookAgainState() {
        val text = getString(R.string.booking_book_again_button)
        setBookingActionButtonVisibleState(true, text)

        binding.bookingActionButton.setOnClickListener {
            // Book again
            showBookAgain()
        }
    }

    /**
     * A disabled button swaps to the primary background with dark gray text. Passing no icon
     * clears any left drawable left over from an earlier state.
     */
    private fun setBookingActionButtonVisibleState(isEnabled: Boolean, title: String, iconDrawableId: Int? = null) {
        binding.bookingActionButton.visibility = View.VISIBLE
        binding.bookingActionButton.isEnabled = isEnabled
        if (isEnabled) {
            binding.bookingActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent))
            binding.bookingActionButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        } else {
            binding.bookingActionButton.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            binding.bookingActionButton.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
        }
        binding.bookingActionButton.text = title
        binding.bookingActionButton.setCompoundDrawablesWithIntrinsicBounds(
            iconDrawableId?.let { ContextCompat.getDrawable(this, iconDrawableId) },
            null, null, null
        )
    }

    /**
     * The slider will be activated for the start booking procedure
     */
    private fun unlockSliderWithAnimation() {
        // Nothing happens while no booking is loaded, so the slider stays covered.
        viewModel.bookingData.value?.data?.let { booking ->
            // Transition to let slider appear
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.bottomActionLayout)
            // Dropping the right-edge constraint lets the PIN button collapse to its own width,
            // uncovering the slider underneath.
            constraintSet.clear(binding.enterPinButton.id, ConstraintSet.RIGHT)

            val changeBounds = ChangeBounds()
            changeBounds.startDelay = 200
            changeBounds.duration = 400
            changeBounds.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(p0: Transition) {
                    // The button is hidden only after the animation, so it stays visible while it
                    // collapses.
                    binding.enterPinButton.visibility = View.GONE
                    showSliderShowCaseTutorial(booking, false)
                    ViewAnimator.animate(binding.startBookingSlider).pulse().duration(400).start()
                }

                override fun onTransitionResume(p0: Transition) {}

                override fun onTransitionPause(p0: Transition) {}

                override fun onTransitionCancel(p0: Transition) {}

                override fun onTransitionStart(p0: Transition) {
                    // The label is cleared as the button starts shrinking, so it doesn't have to
                    // fit into the narrowing bounds.
                    binding.enterPinButton.text = ""
                }

            })
            // The delayed transition must begin before the constraints are applied, so the
            // constraint change is animated rather than jumping straight to its end state.
            TransitionManager.beginDelayedTransition(binding.bottomActionLayout, changeBounds)
            constraintSet.applyTo(binding.bottomActionLayout)
        }
    }

    /**
     * The slider will be covered by the PIN button
     */
    private fun lockSliderWithAnimation() {
        viewModel.bookingData.value?.data?.let { booking ->
            // Transition to let the PIN button cover the slider
            binding.enterPinButton.isVisible = true
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.bottomActionLayout)
            constraintSet.clear(binding.enterPinButton.id, ConstraintSet.RIGHT)
            // Pinning the right edge to the action container's right edge, with an 8dp inset,
            // stretches the button across the slider.
            constraintSet.connect(
                binding.enterPinButton.id,
                ConstraintSet.RIGHT,
                binding.startBookingAction.id,
                ConstraintSet.RIGHT,
                PrintHelper.dpToPx(8)
            )

            val changeBounds = ChangeBounds()
            changeBounds.duration = 400
            changeBounds.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(p0: Transition) {
                    // The label is set only once the button has reached full width. It reads
                    // "start" when biometrics are allowed, otherwise the PIN-locked title.
                    binding.enterPinButton.text =
                        getString(if (UserPinHelper.isBiometricAllowed(this@BookingDetailsActivity)) {
                            R.string.common_start
                        } else {
                            R.string.booking_pin_locked_slider_title
                        })
                    ViewAnimator.animate(binding.enterPinButton).pulse().duration(400).start()
                    showSliderShowCaseTutorial(booking, true)
                }

                override fun onTransitionResume(p0: Transition) {}

                override fun onTransitionPause(p0: Transition) {}

                override fun onTransitionCancel(p0: Transition) {}

                override fun onTransitionStart(p0: Transition) {}

            })
            TransitionManager.beginDelayedTransition(binding.bottomActionLayout, changeBounds)
            constraintSet.applyTo(binding.bottomActionLayout)
        }
    }

    /**
     * Shows the slider showcase tutorial once when the slider is visible
     */
    private fun showSliderShowCaseTutorial(booking: Booking, isPinTutorial: Boolean) {
        // The showcase is skipped while the slider is hidden. Calls from the transition listeners
        // arrive after the layout has settled, so the highlight matches the final bounds.
        if (binding.startBookingSlider.isVisible) {
            val showcase = TutoShowcase.from(this)
            showcase.setFitsSystemWindows(true)

            val showCaseLayout =  if (isPinTutorial) {
                if (UserPinHelper.isBiometricAllowed(this)) {
                    R.layout.layout_tutorial_biometric_locked_slider
                } else {
                    R.layout.layout_tutorial_locked_slider
                }
            } else {
                 if (CarHelper.isBike(booking.car?.vehicleType)) {
                    R.layout.layout_tutorial_slider_bike
                } else if (CarHelper.isKickScooter(booking.car?.vehicleType)) {
                    R.layout.layout_tutorial_slider_kickscooter
                } else {
                    R.layout.layout_tutorial_slider
                }
            }
            showcase.setContentView(showCaseLayout)
                .on(if (isPinTutorial) binding.enterPinButton else binding.startBookingSlider)
                .addRoundRect()
                .onClick {
                    showcase.dismiss()
                }
                .showOnce(if (isPinTutorial) "SHOWCASE_LOCKED_SLIDER_TUTORIAL" else "SHOWCASE_SLIDER_TUTORIAL", true)
        }
    }

    companion object {
    }
}
