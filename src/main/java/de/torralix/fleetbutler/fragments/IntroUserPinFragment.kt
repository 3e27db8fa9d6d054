/*
 * Drives a four-digit PIN screen that either creates a PIN or checks an entered one, chosen by
 * fragment arguments and by whether UserPinHelper still reports that a PIN must be created.
 * Keystrokes land in a hidden EditText whose TextWatcher empties it after every change, appends
 * each digit to mEnteredPin and mirrors it into the first empty of four digit TextViews, while the
 * key listener removes digits again on delete. A completed fourth digit either triggers the PIN
 * check or enables the save button. Saving or a correct entry leads through an optional biometric
 * offer and a success dialog to showNextSlide. Failed checks, resets and ineligible saves go to
 * UserReAuthenticationActivity, whose result arrives through one of two launchers.
 */
package de.torralix.fleetbutler.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.IntroActivity
import de.torralix.fleetbutler.activities.UserPinActivity
import de.torralix.fleetbutler.activities.UserReAuthenticationActivity
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AcknowledgementHelper
import de.torralix.fleetbutler.helper.BiometricHelper
import de.torralix.fleetbutler.helper.ErrorHelper
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler.helper.OnBoardingHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.SoftKeyboardStateWatcher
import de.torralix.fleetbutler.helper.UserPinHelper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A Fragment representing the user pin creation/entry screen.
 */
class IntroUserPinFragment : IntroGeneralFragment(), SoftKeyboardStateWatcher.SoftKeyboardStateListener {

    // Common shared variables
    private var mIsPinEntryMode: Boolean = false

    /**
     * Digits typed so far, capped at four by the TextWatcher. showCreatePinMode, shakeAndClear and
     * deleting the first digit reset it to empty, and saveUserPin does nothing while it is null.
     */
    private var mEnteredPin: String? = ""
    /**
     * Created in onCreateView on the inflated root. Its listener is attached in onResume and
     * removed in onPause, so keyboard callbacks only arrive while the fragment is resumed.
     */
    private var mSoftKeyboardStateWatcher: SoftKeyboardStateWatcher? = null
    /**
     * Holds the scroll_view child rather than the inflated root; updateUI is passed the root or
     * the fragment's view instead.
     */
    private var mRootView: View? = null
    /**
     * Parent of the four digit views; shakeAndClear runs the error animation on it.
     */
    private var mPinParentLayout: View? = null
    /**
     * Hidden while the soft keyboard is open, and switched to the checkmark image once saveUserPin
     * succeeds.
     */
    private var mImage: ImageView? = null

    /**
     * This is only for pin entry screen
     * Determines if the pin entered is for allowing access for Biometric Authentication
     * or simply entering PIN
     */
    private var mIsBiometricAllowancePinEntryMode: Boolean = false

    /**
     * This is only for pin creation screen
     */
    private var mSaveButton: Button? = null

    /**
     * This is only for pin entry screen
     */
    private var mForgotPinButton: View? = null

    /**
     * EditText that is used to capture the pin entry.
     * TextWatcher is added to this EditText to determine user input and
     * UI updates are done by modifying the backgrounds of the 4 TextViews
     * placed on top of this EditText.
     * The actual EditText won't be visible to the user.
     */
    private var mPinEntryDummy: EditText? = null

    /**
     * Member Variables to update the UI of 4 Pin Digits
     * while the actual EditText has been hidden.
     */
    private var mPinFirstDigit: TextView? = null
    private var mPinSecondDigit: TextView? = null
    private var mPinThirdDigit: TextView? = null
    /**
     * The TextWatcher fills these in order from first to fourth and the delete key listener clears
     * them in reverse order, so an empty text marks the next free slot.
     */
    private var mPinFourthDigit: TextView? = null

    /**
     * Visible only when exactly one incorrect attempt remains, as decided in updatePinAttemptsUI.
     */
    private var mRemainingPinAttemptsInfoText: TextView? = null
    /**
     * Shows the remaining attempt count in the entry layout and is hidden in the creation layout.
     */
    private var mRemainingPinAttemptsText: TextView? = null

    /**
     * Receives the result of re-authentication opened for a reset or after too many attempts: code
     * 1 deletes the saved PIN and switches to creation mode, code 2 moves on as after a correct
     * entry, and any other code leaves the screen unchanged.
     */
    private val userReAuthenticationActivityForgotPinResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            1 -> showCreatePinMode()
            2 -> showNextSlide()
        }
    }

    /**
     * Receives the result of re-authentication opened when saving, or allowing biometrics after a
     * scan, is not yet eligible. Code 1 calls saveUserPin again with the current mEnteredPin, and
     * other codes do nothing.
     */
    private val userReAuthenticationActivityAuthenticateUserResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        when (it.resultCode) {
            1 -> saveUserPin()
        }
    }

    /**
     * Actual lifecycle callback implementation
     */
    @Override
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.fragment_intro_user_pin, container, false)
        // Both flags stay false when the arguments or keys are absent; newInstance writes them
        // under the same keys.
        arguments?.let {
            mIsPinEntryMode = it.getBoolean("ARGUMENT_PIN_ENTRY_MODE")
            mIsBiometricAllowancePinEntryMode = it.getBoolean("ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE")
        }
        mRootView = rootView.findViewById(R.id.scroll_view)
        mImage = rootView.findViewById(R.id.image)
        // mImageDrawableId, mTitle and mDescription come from IntroGeneralFragment; updateUI
        // overwrites the title and info text right afterwards.
        mImage?.setImageResource(mImageDrawableId)
        rootView.findViewById<TextView>(R.id.title).text = mTitle
        rootView.findViewById<TextView>(R.id.info_text).text = mDescription
        mPinEntryDummy = rootView.findViewById(R.id.pin_entry_dummy)
        // The key listener handles only delete and the TextWatcher handles digits, so both are
        // needed for typing and correcting.
        mPinEntryDummy?.setOnKeyListener(getOnKeyListener())
        mPinEntryDummy?.addTextChangedListener(getTextWatcher())

        // Setup Pin UI Elements, that are displayed on top of the EditText
        // Here we change the backgrounds based on the entered input by the user
        mPinParentLayout = rootView.findViewById(R.id.pin_layout)
        mPinFirstDigit = rootView.findViewById(R.id.pin_first_digit)
        mPinSecondDigit = rootView.findViewById(R.id.pin_second_digit)
        mPinThirdDigit = rootView.findViewById(R.id.pin_third_digit)
        mPinFourthDigit = rootView.findViewById(R.id.pin_fourth_digit)
        mRemainingPinAttemptsText = rootView.findViewById(R.id.pin_attempts_title)
        mRemainingPinAttemptsInfoText = rootView.findViewById(R.id.pin_attempts_info_text)
        mForgotPinButton = rootView.findViewById(R.id.forgot_pin_button)
        // Forgot PIN opens re-authentication in reset mode, so its result goes to the forgot-PIN
        // launcher.
        mForgotPinButton?.setOnClickListener { showAuthenticationDialog(showResetPin = true) }
        mSaveButton = rootView.findViewById(R.id.save_button)
        // The TextWatcher enables this button when the fourth digit arrives, and the key listener
        // disables it again when that digit is deleted.
        mSaveButton?.setOnClickListener {
            hideKeyboard()
            saveUserPin()
        }
        // Watches the root for keyboard changes, but no listener is set until onResume.
        mSoftKeyboardStateWatcher = SoftKeyboardStateWatcher(rootView)

        // Must run after all views above are looked up, because it changes their visibility and
        // texts.
        updateUI(rootView)

        // If the lockout is already in force, re-authentication opens at once in too-many-attempts
        // mode before the user can type anything.
        if (UserPinHelper.shouldPreventUserFromEnteringMorePins(context)) {
            showAuthenticationDialog(showResetPin = true, showTooManyAttemptsDialog = true)
        }
        return rootView
    }

    /**
     * The entry layout is used only when entry mode was requested and UserPinHelper reports that
     * no PIN needs creating; otherwise the creation layout is used, and isPinResetMode only
     * changes its title. Example: entry mode requested while isPinCreationNeeded returns true
     * gives the creation layout with the save button and records through OnBoardingHelper that it
     * was shown.
     */
    private fun updateUI(rootView: View?, isPinResetMode: Boolean = false) {
        if (mIsPinEntryMode && !UserPinHelper.isPinCreationNeeded(context)) {
            mRemainingPinAttemptsText?.visibility = View.VISIBLE
            updatePinAttemptsUI()
            rootView?.findViewById<TextView>(R.id.title)?.text = getString(R.string.enter_pin_title)
            rootView?.findViewById<TextView>(R.id.info_text)?.text = getString(if (mIsBiometricAllowancePinEntryMode) R.string.enter_pin_biometric_allowance_info_text else R.string.enter_pin_info_text)
            mSaveButton?.visibility = View.GONE
            mForgotPinButton?.visibility = View.VISIBLE
            // Focus goes to the hidden EditText so that typed digits reach the TextWatcher.
            mPinEntryDummy?.requestFocus()
        } else {
            mRemainingPinAttemptsText?.visibility = View.GONE
            rootView?.findViewById<TextView>(R.id.title)?.text = getString(if (isPinResetMode) R.string.intro_screen_reset_pin_title_label else R.string.intro_screen_pin_title_label)
            rootView?.findViewById<TextView>(R.id.info_text)?.text = getString(R.string.intro_screen_pin_info_text)
            mSaveButton?.visibility = View.VISIBLE
            mForgotPinButton?.visibility = View.GONE
            context?.let { OnBoardingHelper.setCreatePinViewShowed(it) }
        }
    }

    /**
     * Reads the count from UserPinHelper and formats it with PrintHelper. For example, 3 remaining
     * attempts hides the warning text and 1 remaining shows it.
     */
    private fun updatePinAttemptsUI() {
        val remainingIncorrectPinAttempts = UserPinHelper.getRemainingIncorrectPinAttempts(context)
        mRemainingPinAttemptsText?.text = PrintHelper.getRemainingIncorrectPinAttemptsString(context, remainingIncorrectPinAttempts)
        mRemainingPinAttemptsInfoText?.visibility = if (remainingIncorrectPinAttempts == 1) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        mSoftKeyboardStateWatcher?.setSoftKeyboardStateListener(this)
    }

    override fun onPause() {
        super.onPause()
        mSoftKeyboardStateWatcher?.removeSoftKeyboardStateListener()
    }

    /**
     * Runs after re-authentication returns code 1. It deletes the stored PIN, empties mEnteredPin
     * and all four slots, and redraws with the reset title. Nothing happens while the fragment has
     * no context.
     */
    private fun showCreatePinMode() {
        context?.let {
            UserPinHelper.removeSavedUserPin(it)
            mEnteredPin = ""
            clearDigit(pinDigitTextView = mPinFirstDigit)
            clearDigit(pinDigitTextView = mPinSecondDigit)
            clearDigit(pinDigitTextView = mPinThirdDigit)
            clearDigit(pinDigitTextView = mPinFourthDigit)

            updateUI(view, isPinResetMode = true)
        }
    }

    override fun onSoftKeyboardOpened(keyboardSize: Int) {
        mImage?.visibility = View.GONE
    }

    override fun onSoftKeyboardClosed() {
        mImage?.visibility = View.VISIBLE
    }

    /**
     * This methods is called, when the "save" button is clicked in the pin settings
     * on in the pin introduction/creation.
     * Pin is only saved/stored using [UserPinHelper.saveUserPin]
     * when requirements are met using [UserPinHelper.isEligibleToCreatePin] method.
     */
    fun saveUserPin() {
        // This is only a null guard: a PIN of any length is handed to UserPinHelper.saveUserPin,
        // and the rest runs only when that call returns true.
        if (mEnteredPin != null) {
            // When not eligible, re-authentication opens through the authenticate launcher, and a
            // result code 1 calls this method again.
            if (UserPinHelper.isEligibleToCreatePin(context)) {
                if (UserPinHelper.saveUserPin(context, mEnteredPin!!)) {
                    UserPinHelper.saveLastSuccessfulPinEntryTimestamp(context)
                    // Result code 1 is set on the host activity only in entry mode, the same code
                    // the correct-entry path in the TextWatcher sets.
                    if (mIsPinEntryMode) {
                        activity?.setResult(1)
                    }
                    mImage?.setImageResource(R.drawable.img_lock_checkmark_3d_image)
                    // Show Biometric Dialog
                    if (BiometricHelper.isHardwareSupported(context)) {
                        showBiometricInfoDialog()
                    } else {
                        showSuccessFeedback()
                    }
                }
            } else {
                showAuthenticationDialog()
            }
        }
    }

    /**
     * If biometrics are already allowed, only the biometric success text is shown. Otherwise a
     * dialog either offers a scan, when fingerprint is available, or points to settings.
     * Cancelling either dialog ends in showSuccessFeedback.
     */
    private fun showBiometricInfoDialog() {
        if (UserPinHelper.isBiometricAllowed(context)) {
            showSuccessFeedback(getString(R.string.biometric_success_dialog_message_text))
        } else {
            val isFingerprintAvailable = BiometricHelper.isFingerprintAvailable(context)
            context?.let {
                val builder = MaterialAlertDialogBuilder(it, R.style.WhiteLabelAlertDialog)
                builder.setTitle(R.string.biometric_info_dialog_title)
                if (isFingerprintAvailable) {
                    builder.setMessage(getString(R.string.biometric_info_dialog_permission_text))
                        .setPositiveButton(
                            getString(R.string.biometric_info_dialog_allow_button)
                        ) { dialog, _ ->
                            showBiometricPrompt()
                            // The dialog is dismissed rather than cancelled, so its cancel
                            // listener does not show success feedback while the biometric prompt
                            // is open.
                            dialog.dismiss()
                        }
                        .setNegativeButton(getString(R.string.common_cancel)) { dialog, _ ->
                            dialog.cancel()
                        }
                } else {
                    builder.setMessage(getString(R.string.biometric_info_dialog_settings_text))
                        .setPositiveButton(getString(R.string.common_ok)) { dialog, _ ->
                            dialog.cancel()
                        }
                }
                // The cancel listener catches the cancel button, the OK button and a back press,
                // all of which continue to showSuccessFeedback.
                val dialog: AlertDialog = builder.create()
                dialog.setOnCancelListener {
                    showSuccessFeedback()
                }
                dialog.show()
            }
        }
    }

    private fun showBiometricPrompt() {

        // Callbacks run on this background thread, so every UI step inside them is posted with
        // runOnUiThread. The executor is shut down on error, on success, or when no crypto object
        // could be made.
        val executorService: ExecutorService = Executors.newSingleThreadExecutor()

        // Requires an attached activity, because the !! throws otherwise.
        val biometricPrompt = BiometricPrompt(activity!!, executorService,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence
                ) {
                    super.onAuthenticationError(errorCode, errString)
                    executorService.shutdown()
                    // Handle Biometric Auth Error
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        // The negative Cancel button counts as declining biometrics. The PIN is
                        // already saved, so success feedback is shown and the flow moves on.
                        activity?.runOnUiThread {
                            showSuccessFeedback()
                        }
                    } else { // Other than User Cancelation of the dialog
                        activity?.let {
                            // Any other error code is reported through ErrorHelper with the system
                            // text. No success dialog follows, so showNextSlide is not reached
                            // from this branch.
                            it.runOnUiThread { ErrorHelper.onApiError(it, errString.toString(), true) }
                        }
                    }
                }

                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult
                ) {
                    super.onAuthenticationSucceeded(result)
                    executorService.shutdown()
                    // Handle success of biometric authentication

                    context?.let {
                        // Eligibility is checked again after the scan. If the check fails,
                        // re-authentication opens and biometrics stay disallowed.
                        if (UserPinHelper.isEligibleToAllowBiometric(it)) {
                            UserPinHelper.setIsBiometricAllowed(it, true)
                            activity?.runOnUiThread {
                                showSuccessFeedback(getString(R.string.biometric_success_dialog_message_text))
                            }
                        } else {
                            activity?.runOnUiThread { showAuthenticationDialog() }
                        }
                    }
                }
            })

        // Create Biometric Prompt Info
        // describing the dialog that will be  shown.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_scan_dialog_title))
            .setSubtitle("")
            .setDescription("")
            .setNegativeButtonText(getString(R.string.common_cancel))
            .build()

        // The current time in milliseconds names a fresh key for each prompt. The name is saved
        // only when a crypto object exists, so a failed setup keeps the previously saved name.
        val cipherName = System.currentTimeMillis().toString()
        val biometricHelper = BiometricHelper(cipherName)
        val cryptoObject = biometricHelper.getEncryptionCryptoObject()
        // Passing the crypto object ties the scan to that cipher. Without one, no prompt is shown
        // and the settings dialog appears instead.
        if (cryptoObject != null) {
            BiometricHelper.saveLastUsedCipherKeyName(context, cipherName)
            biometricPrompt.authenticate(promptInfo, cryptoObject)
        } else {
            // Cipher could not get instantiated.
            executorService.shutdown()
            context?.let {
                val builder = MaterialAlertDialogBuilder(it, R.style.WhiteLabelAlertDialog)
                builder.setTitle(R.string.biometric_info_dialog_title)
                builder.setMessage(getString(R.string.biometric_info_dialog_settings_text))
                    .setPositiveButton(getString(R.string.common_ok)) { dialog, _ ->
                        dialog.cancel()
                    }
                val dialog: AlertDialog = builder.create()
                dialog.setOnCancelListener {
                    showSuccessFeedback()
                }
                dialog.show()
            }
        }
    }

    /**
     * The default title is the PIN success text. The acknowledgement dialog's callback moves on to
     * the next slide.
     */
    private fun showSuccessFeedback(title: String = getString(R.string.feedback_pin_success_text)) {
        AcknowledgementHelper.showSuccessDialog(activity, title) {
            showNextSlide()
        }
    }

    /**
     * The disabled state greys both the text and the tint in addition to clearing isEnabled.
     * Nothing changes while the fragment has no context.
     */
    private fun setSaveButtonEnabled(enabled: Boolean) {
        context?.let { context ->
            mSaveButton?.also {
                it.setTextColor(ContextCompat.getColor(context, if (enabled) R.color.colorTextDark else R.color.fiftyAlphaBlack))
                ViewCompat.setBackgroundTintList(it, ContextCompat.getColorStateList(context, if (enabled) R.color.colorPrimary else R.color.fiftyAlphaLightGray))
                it.isEnabled = enabled
            }
        }
    }

    /**
     * Filled slots get seventyFiveAlphaWhite and empty ones get fiftyAlphaWhite; nothing changes
     * without a context.
     */
    private fun setPinDigitBackgroundActive(pinDigitTextView: TextView?, isActive: Boolean) {
        context?.also { context ->
            pinDigitTextView?.setBackgroundColor(ContextCompat.getColor(context, if (isActive) R.color.seventyFiveAlphaWhite else R.color.fiftyAlphaWhite))
        }
    }

    /**
     * Clears focus from the hidden EditText, then asks KeyboardHelper to hide the keyboard for
     * that view.
     */
    private fun hideKeyboard() {
        mPinEntryDummy?.clearFocus()
        KeyboardHelper.hideKeyboard(this.context, mPinEntryDummy)
    }

    /**
     * Both flags are sent as extras, and showResetPin travels under the ARGUMENT_PIN_ENTRY_MODE
     * key. If either flag is set, the result goes to the forgot-PIN launcher (codes 1 and 2); with
     * neither, the authenticate launcher retries saveUserPin on code 1. Example: a wrong PIN that
     * reaches the lockout passes true for both flags.
     */
    private fun showAuthenticationDialog(showResetPin: Boolean = false, showTooManyAttemptsDialog: Boolean = false) {
        activity?.let {
            val intent = Intent(it, UserReAuthenticationActivity::class.java)
            // REORDER_TO_FRONT brings an existing re-authentication activity to the front instead
            // of starting a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("ARGUMENT_PIN_ENTRY_MODE", showResetPin)
            intent.putExtra("ARGUMENT_TOO_MANY_ATTEMPTS_MODE", showTooManyAttemptsDialog)

            if (showTooManyAttemptsDialog || showResetPin)
                userReAuthenticationActivityForgotPinResultLauncher.launch(intent)
            else
                userReAuthenticationActivityAuthenticateUserResultLauncher.launch(intent)
            (it as Activity).overridePendingTransitionOpen(android.R.anim.fade_in, R.anim.hold)


        }
    }

    /**
     * Together with onTextChanged this forms the input loop: every change empties the field again,
     * so the EditText holds at most the latest character.
     */
    private fun getTextWatcher(): TextWatcher {
        return object : TextWatcher {
            // The entered character is read here, because onTextChanged clears the field,
            // which calls this method again with the previous content.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // s is the field's whole content just before it is cleared, so a valid key here is
                // the one typed digit; any other content is ignored.
                if (KeyboardHelper.isValidNumberKey(s.toString())) {

                    var enteredNumber = s.toString()

                    mEnteredPin?.run {
                        // Digits beyond the fourth are not added to mEnteredPin, and the slot
                        // chain below also stops filling once all four slots hold text.
                        if (length < 4) { // Max. PIN length is 4
                            mEnteredPin += enteredNumber
                        }
                    }

                    if (mIsPinEntryMode && !UserPinHelper.isPinCreationNeeded(context))
                        enteredNumber = "●" // replace the number with "●" for user privacy when just entering the PIN

                    // Each digit fills the first empty slot. Once all four are filled, a further
                    // key press changes nothing.
                    if (mPinFirstDigit?.text.isNullOrEmpty()) {
                        enterDigit(
                            pinDigitTextView = mPinFirstDigit,
                            enteredNumber = enteredNumber
                        )
                    } else if (mPinSecondDigit?.text.isNullOrEmpty()) {
                        enterDigit(
                            pinDigitTextView = mPinSecondDigit,
                            enteredNumber = enteredNumber
                        )
                    } else if (mPinThirdDigit?.text.isNullOrEmpty()) {
                        enterDigit(
                            pinDigitTextView = mPinThirdDigit,
                            enteredNumber = enteredNumber
                        )
                    } else if (mPinFourthDigit?.text.isNullOrEmpty()) {
                        enterDigit(
                            pinDigitTextView = mPinFourthDigit,
                            enteredNumber = enteredNumber
                        )

                        // Once the fourth digit arrives, entry mode checks the PIN at once, while
                        // creation mode waits for the save button.
                        if (mIsPinEntryMode && !UserPinHelper.isPinCreationNeeded(context)) {
                            mEnteredPin?.let {
                                // On a correct PIN the timestamp is saved, result code 1 is set
                                // and the next slide is shown. On a wrong PIN the slots are
                                // cleared and the counter is raised. If the lockout then applies,
                                // re-authentication opens in too-many-attempts mode, and the
                                // attempts text is refreshed in either case.
                                if (UserPinHelper.checkEnteredPin(context, it)) {
                                    UserPinHelper.saveLastSuccessfulPinEntryTimestamp(context)
                                    activity?.setResult(1)
                                    showNextSlide()
                                    hideKeyboard()
                                } else {
                                    shakeAndClear()
                                    UserPinHelper.increaseNumberOfIncorrectPinAttempts(context)
                                    if (UserPinHelper.shouldPreventUserFromEnteringMorePins(context)) {
                                        showAuthenticationDialog(showResetPin = true, showTooManyAttemptsDialog = true)
                                    }
                                    updatePinAttemptsUI()
                                }
                            }
                        } else {
                            setSaveButtonEnabled(true)
                            hideKeyboard()
                        }
                    }
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field changes it again, and the nested beforeTextChanged sees the
                // typed digit and processes it.
                this@IntroUserPinFragment.mPinEntryDummy?.text?.clear()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
    }

    /**
     * Handles only the ACTION_DOWN of delete and consumes it; every other key returns false, so
     * digits reach the EditText and its TextWatcher.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun getOnKeyListener() = View.OnKeyListener { _, keyCode, event ->
        if (event?.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // One character is removed before the matching slot is cleared. For example,
                // mEnteredPin "123" becomes "12" and the third slot is emptied.
                mEnteredPin = mEnteredPin?.dropLast(1)

                if (mPinFourthDigit?.text != null && mPinFourthDigit?.text != "") {
                    clearDigit(pinDigitTextView = mPinFourthDigit)
                    // Removing the fourth digit disables save again, mirroring how it was enabled
                    // when that digit arrived.
                    setSaveButtonEnabled(false)
                } else if (mPinThirdDigit?.text != null && mPinThirdDigit?.text != "") {
                    clearDigit(pinDigitTextView = mPinThirdDigit)
                } else if (mPinSecondDigit?.text != null && mPinSecondDigit?.text != "") {
                    clearDigit(pinDigitTextView = mPinSecondDigit)
                } else if (mPinFirstDigit?.text != null && mPinFirstDigit?.text != "") {
                    clearDigit(pinDigitTextView = mPinFirstDigit)
                    // Clearing the first slot empties mEnteredPin completely, so it keeps no
                    // characters the slots no longer show.
                    mEnteredPin = ""
                }

                true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * Shows the digit, or the mask character in entry mode, and marks the slot active.
     */
    private fun enterDigit(pinDigitTextView: TextView?, enteredNumber: String) {
        pinDigitTextView?.text = enteredNumber
        setPinDigitBackgroundActive(pinDigitTextView, true)
    }

    /**
     * Empties the slot and gives it the inactive background, which the slot search also reads as
     * free.
     */
    private fun clearDigit(pinDigitTextView: TextView?) {
        pinDigitTextView?.text = ""
        setPinDigitBackgroundActive(pinDigitTextView, false)
    }

    /**
     * Used after a wrong PIN. It animates the digit row and wipes the typed PIN and all four
     * slots, and does nothing while the fragment has no context.
     */
    private fun shakeAndClear() {
        context?.also { context ->
            mPinParentLayout?.startAnimation(
                AnimationUtils.loadAnimation(
                    context, R.anim.shake_error
                )
            )
            mEnteredPin = ""
            clearDigit(pinDigitTextView = mPinFirstDigit)
            clearDigit(pinDigitTextView = mPinSecondDigit)
            clearDigit(pinDigitTextView = mPinThirdDigit)
            clearDigit(pinDigitTextView = mPinFourthDigit)
        }
    }

    /**
     * Moves on according to the host type: IntroActivity pages forward and UserPinActivity calls
     * finishActivity. Other hosts, and activities already finishing, are left alone.
     */
    private fun showNextSlide() {
        activity?.let {
            if (!it.isFinishing) {
                if (it is IntroActivity) {
                    it.goToNextPage()
                } else if (it is UserPinActivity) {
                    it.finishActivity()
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(
            @ColorRes backgroundColor: Int,
            @ColorRes buttonColor: Int,
            imageDrawableId: Int,
            title: String,
            description: String,
            isPinEntryMode: Boolean,
            isBiometricAllowancePinEntryMode: Boolean
        ): IntroUserPinFragment {
            // The keys must match those read in onCreateView and IntroGeneralFragment; both
            // PIN-mode flags are set only here.
            val arguments = Bundle().apply {
                putInt(IntroGeneralFragment.ARGUMENT_BACKGROUND_COLOR, backgroundColor)
                putInt(IntroGeneralFragment.ARGUMENT_BUTTON_COLOR, buttonColor)
                putInt(IntroGeneralFragment.ARGUMENT_IMAGE_DRAWABLE_ID, imageDrawableId)
                putString(IntroGeneralFragment.ARGUMENT_TITLE, title)
                putString(IntroGeneralFragment.ARGUMENT_DESCRIPTION, description)
                putBoolean("ARGUMENT_PIN_ENTRY_MODE", isPinEntryMode)
                putBoolean("ARGUMENT_PIN_ENTRY_FOR_BIOMETRIC_ALLOWANCE", isBiometricAllowancePinEntryMode)
            }
            val fragment = IntroUserPinFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
