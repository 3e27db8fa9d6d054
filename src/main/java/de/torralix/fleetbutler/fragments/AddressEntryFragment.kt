/*
 * Shows a user's customer address for editing and writes the edits back into that same User
 * object. newInstance stores the user. onCreateView fills the fields from it and hides the region
 * and tax id inputs unless the customer's additional fields list them. getUpdatedUser copies the
 * field texts back. The country is chosen from a dialog instead of being typed, and the choice is
 * written to the customer at once, while the other fields reach the customer only when
 * getUpdatedUser runs.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.FragmentAddressEntryBinding
import de.torralix.fleetbutler.extensions.hasRegion
import de.torralix.fleetbutler.extensions.hasTaxId
import de.torralix.fleetbutler.helper.AccountHelper
import de.torralix.fleetbutler_sdk.models.User

import java.util.Locale

class AddressEntryFragment : Fragment(), FragmentViewBindingHolder<FragmentAddressEntryBinding> by FragmentViewBindingHolderImpl() {

    /**
     * Kept only in memory; it is not put into the fragment arguments, so a fragment recreated by
     * the system starts with null here.
     */
    private var user: User? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initBinding(FragmentAddressEntryBinding.inflate(layoutInflater), this) {
            // The map is keyed by ISO code with localized names as values. Both arrays are taken
            // from the same map, so one index picks a matching name and code.
            val countryMap = AccountHelper.getLocalizedListOfCountries()
            val countryNames = countryMap.values.toTypedArray()
            val countryCodes = countryMap.keys.toTypedArray()
            prefillCountry(user?.customer?.country, countryMap)
            binding?.countryInput?.setOnClickListener {
                showCountrySelectionDialog(countryNames, countryCodes, countryMap)
            }
            // The region input appears only when the customer lists region. The tax id below
            // follows the same rule, and so does getUpdatedUser.
            if (user?.customer?.hasRegion() == true) {
                binding?.regionInput?.setText(user?.customer?.region)
            } else {
                binding?.regionInputLayout?.isVisible = false
            }
            binding?.streetInput?.setText(user?.customer?.streetWithoutHouseNumber)
            binding?.houseNumberInput?.setText(user?.customer?.houseNumber)
            binding?.addressAdditionInput?.setText(user?.customer?.addressAddition)
            binding?.zipcodeInput?.setText(user?.customer?.postalCode)
            binding?.cityInput?.setText(user?.customer?.townWithoutPostalCode)
            if (user?.customer?.hasTaxId() == true) {
                binding?.taxIdInput?.setText(user?.customer?.taxId)
            } else {
                binding?.taxIdInputLayout?.isVisible = false
            }
        }
    }

    private fun prefillCountry(countryIsoCode: String?, countryMap: Map<String, String>) {
        if (countryIsoCode == null) return
        // The code is uppercased before lookup, so a stored "de" finds the "DE" key. An unknown
        // code leaves the field empty.
        val countryName = countryMap[countryIsoCode.uppercase(Locale.getDefault())]
        binding?.countryInput?.setText(countryName ?: "")
    }

    private fun showCountrySelectionDialog(
        countryNames: Array<String>,
        countryCodes: Array<String>,
        countryMap: Map<String, String>
    ) {
        val context = context ?: return
        val dialogBuilder = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
        dialogBuilder.setTitle(getString(R.string.account_private_rides_country_label))
        // The dialog preselects the name now shown. An empty field, or a name not in the list,
        // gives -1, and then no item is checked.
        val checkedItem = binding?.countryInput?.text.toString().let {
            if (it.isNotEmpty()) {
                countryNames.indexOf(it)
            } else {
                -1
            }
        }
        dialogBuilder.setSingleChoiceItems(countryNames, checkedItem) { dialog, which ->
            val chosenCountryIsoCode = countryCodes[which]
            val chosenCountryName = countryMap[chosenCountryIsoCode]
            binding?.countryInput?.setText(chosenCountryName)
            // With a null user or customer, the field text still changes but nothing is stored.
            user?.customer?.country = chosenCountryIsoCode
            dialog.dismiss()
        }
        dialogBuilder.setNegativeButton(android.R.string.cancel, null)
        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Region and tax id are copied only when the customer lists them, which matches the inputs
     * onCreateView left visible. The returned object is the one passed to newInstance.
     */
    fun getUpdatedUser(): User? {
        if (user?.customer?.hasRegion() == true) {
            user?.customer?.region = binding?.regionInput?.text.toString()
        }
        user?.customer?.streetWithoutHouseNumber = binding?.streetInput?.text.toString()
        user?.customer?.houseNumber = binding?.houseNumberInput?.text.toString()
        user?.customer?.addressAddition = binding?.addressAdditionInput?.text.toString()
        user?.customer?.postalCode = binding?.zipcodeInput?.text.toString()
        user?.customer?.townWithoutPostalCode = binding?.cityInput?.text.toString()
        if (user?.customer?.hasTaxId() == true) {
            user?.customer?.taxId = binding?.taxIdInput?.text.toString()
        }
        return user
    }

    companion object {
        /**
         * The user is stored by reference, so edits made in this fragment change the caller's User
         * object.
         */
        fun newInstance(user: User?): AddressEntryFragment {
            return AddressEntryFragment().apply {
                this.user = user
            }
        }
    }
}
