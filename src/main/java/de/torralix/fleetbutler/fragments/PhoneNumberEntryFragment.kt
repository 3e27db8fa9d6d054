package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.FragmentPhoneNumberEntryBinding
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler.helper.PhoneNumberHelper

/**
 * Fragment to update the mobile number: a country calling code chosen from a list and the national
 * number typed in. The result is read with getFormattedNumber.
 */
class PhoneNumberEntryFragment : Fragment(), FragmentViewBindingHolder<FragmentPhoneNumberEntryBinding> by FragmentViewBindingHolderImpl() {

    /**
     * Set through newInstance and kept in a plain field, not in the arguments Bundle; it is carried
     * over a recreation through the saved instance state.
     */
    private var phoneNumber: String? = null

    /**
     * ISO region of the chosen calling code, e.g. "DE". Null until a country is known.
     */
    private var regionCode: String? = null

    companion object {
        private const val STATE_PHONE_NUMBER = "phoneNumber"
        private const val STATE_REGION_CODE = "regionCode"

        /**
         * Factory to create a new instance
         * @param phoneNumber the current number, in international form (e.g. "+4930123456")
         * @return PhoneNumberEntryFragment
         */
        fun newInstance(phoneNumber: String?): PhoneNumberEntryFragment {
            val fragment = PhoneNumberEntryFragment()
            fragment.phoneNumber = phoneNumber
            return fragment
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_PHONE_NUMBER, phoneNumber)
        outState.putString(STATE_REGION_CODE, regionCode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString(STATE_PHONE_NUMBER)
        }
        return initBinding(FragmentPhoneNumberEntryBinding.inflate(layoutInflater), this) {
            // A number in international form preselects its country and shows only its national
            // part. Anything else is shown as it is, with no country chosen.
            regionCode = if (savedInstanceState != null) {
                savedInstanceState.getString(STATE_REGION_CODE)
            } else {
                PhoneNumberHelper.getRegionForNumber(phoneNumber)
            }
            countryCodeInput.setText(PhoneNumberHelper.getCountryCodeText(regionCode))
            phoneNumberInput.setText(
                PhoneNumberHelper.separateCountryCodeAndPhoneNumber(phoneNumber)?.second ?: phoneNumber
            )
            countryCodeInput.setOnClickListener {
                showCountryCodeSelectionDialog()
            }
        }
    }

    private fun showCountryCodeSelectionDialog() {
        val context = context ?: return
        // Both arrays follow the order of AccountHelper.getLocalizedListOfCountries, so index i
        // names the same country in both.
        val regionCodes = AccountHelper.getLocalizedListOfCountries().keys.toTypedArray()
        val countryCodeTexts = PhoneNumberHelper.getAllCountriesCodeText().toTypedArray()
        val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
        dialogBuilder.setTitle(getString(R.string.phone_number_entry_country_code_label))
        // -1 checks nothing while no country is chosen.
        dialogBuilder.setSingleChoiceItems(countryCodeTexts, regionCodes.indexOf(regionCode)) { dialog, which ->
            regionCode = regionCodes[which]
            binding?.countryCodeInput?.setText(countryCodeTexts[which])
            dialog.dismiss()
        }
        dialogBuilder.setNegativeButton(android.R.string.cancel, null)
        dialogBuilder.create().show()
    }

    /**
     * The entered number in E.164 form, e.g. "+4930123456". Without a chosen country the number
     * must be typed in international form. Null when it can't be read as a phone number.
     */
    fun getFormattedNumber(): String? {
        val number = binding?.phoneNumberInput?.text?.toString()
        return PhoneNumberHelper.populatePhoneNumber(regionCode ?: PhoneNumberHelper.getRegionForNumber(number), number)
    }

    /**
     * This changes the soft input mode of the whole host activity window, not just this fragment.
     */
    override fun onResume() {
        super.onResume()
        //resize the window so the keyboard doesn't cover the inputs
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
